/*
 * Draws a circular record button: a translucent white disc under a gradient ring. While recording,
 * the ring grows outward, a gradient rounded square appears in the centre, and the ring's stroke
 * pulses. A tap, or a call to setTranscribeStatu, sets the recording flag, starts or cancels the
 * animators and reports the new state to TranscribeListener. Two animators are chained: the 1.5 s
 * transition widens the ring and grows the square, then on reaching its end starts the 3 s pulse,
 * which repeats until stop cancels both. onDraw reads the radius, stroke and square size that
 * those animators write.
 */
package com.zennoza.library_camera.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View

class VideoTranscribeButton : View {

    constructor(context: Context) : super(context) {
        init()
    }
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    //起始颜色
    private val startColor = "#30d2f2"
    //结束颜色
    private val endColor = "#3399ff"
    //进度条基本宽度
    private val ringBaseWidth = 8
    //最大延伸宽度
    private val addWidth = 8
    //扩充像素
    private val changeWidth = dp2px(10f)
    //圆角矩形最长宽度
    private val maxRoundRectWidth = dp2px(8f)
    //背景画笔
    private var backPaint: Paint? = null
    //圆环画笔
    private var ringPaint: Paint? = null
    //圆角矩形画笔
    private var rectPaint: Paint? = null
    //波纹动画
    private var valueAnimator: ValueAnimator? = null
    //动画圆环基础半径
    private var ringBaseRadio : Float = 0.toFloat()
    //圆环
    private var ringRadio : Float = 0.toFloat()
    //圆角矩形
    private var roundRectWidth : Float = 0.toFloat()
    //圆环宽度
    private var ringWidth : Float = 0.toFloat()
    //拉伸动画
    private var excessiveValueAnimator: ValueAnimator? = null
    //采集状态
    private var transcribeStatu: Boolean = false
    //回调参数
    private var transcribeListener: TranscribeListener? = null

    fun getTranscribeStatu(): Boolean = transcribeStatu

    fun setTranscribeListener(transcribeListener: TranscribeListener?){
        this.transcribeListener = transcribeListener
    }

    /**
     * Start sets the flag, starts the transition and reports true; Stop cancels the animations and
     * reports false.
     */
    fun setTranscribeStatu(transcribeStatu: TranscribeStatu){
        if (transcribeStatu == TranscribeStatu.Start){
            this.transcribeStatu = true
            startTranscribe()
            transcribeListener!!.isTranscribe(this.transcribeStatu)
        } else {
            this.transcribeStatu = false
            stopTeanscribe()
            transcribeListener!!.isTranscribe(this.transcribeStatu)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val action = event.action
        when (action){
            // Only ACTION_DOWN is handled, and only when a listener is set. Each press toggles
            // recording, so one tap starts and the next stops; other actions fall to default View
            // handling.
            MotionEvent.ACTION_DOWN ->
                if (transcribeListener != null){
                    if (!transcribeStatu) {
                        transcribeStatu = !transcribeStatu
                        startTranscribe()
                        transcribeListener!!.isTranscribe(transcribeStatu)
                    } else {
                        transcribeStatu = !transcribeStatu
                        stopTeanscribe()
                        transcribeListener!!.isTranscribe(transcribeStatu)
                    }
                }
            else -> return super.onTouchEvent(event)
        }
        return true
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    private fun createAnimate(){
        //圆环延伸值增长填充动画
        valueAnimator = ValueAnimator.ofFloat(0f, 1f , 0f)
        valueAnimator?.addUpdateListener { animation ->
            val value: Float = animation.getAnimatedValue() as Float
            // The pulse runs 0 to 1 to 0, so the stroke swells from 8 to 16 px and back each 3 s
            // cycle.
            ringWidth = ringBaseWidth + value * addWidth
            // Keeps the ring's outer edge on the view's edge as the stroke widens. For example, a
            // 180 px tall view with a 16 px stroke gives radius 90 - 8 = 82.
            ringRadio = (measuredHeight / 2 - ringWidth / 2).toFloat()
            ringPaint!!.strokeWidth = ringWidth
            invalidate()
        }
        valueAnimator!!.setDuration(3000)
        // INFINITE repeats until cancel().
        valueAnimator!!.setRepeatCount(ValueAnimator.INFINITE)

        //圆环与矩形过度动画
        excessiveValueAnimator = ValueAnimator.ofFloat(0f, 1f)
        excessiveValueAnimator!!.addUpdateListener { animation ->
            val value: Float = animation.getAnimatedValue() as Float
            // Hands over to the pulse once the transition reaches its end value.
            if (value == 1f) valueAnimator!!.start()
            // Radius grows by changeWidth from the idle size, while the square's half-side grows
            // to maxRoundRectWidth.
            ringRadio = ringBaseRadio + changeWidth * value
            roundRectWidth = maxRoundRectWidth * value
            invalidate()
        }
        excessiveValueAnimator!!.setDuration(1500)
        valueAnimator!!.setRepeatCount(ValueAnimator.INFINITE)
    }

    fun startTranscribe(){
        // Only the transition is started here; the pulse is started later by the transition's
        // update listener.
        transcribeStatu = true
        excessiveValueAnimator!!.start()
    }

    fun stopTeanscribe(){
        transcribeStatu = false
        // Cancelling both also stops a transition that is mid-way and has not yet started the
        // pulse.
        valueAnimator!!.cancel()
        excessiveValueAnimator!!.cancel()
        // Idle radius from the view width. For example, a 180 px width with changeWidth 30 gives
        // 90 - 4 - 30 = 56.
        ringRadio = ((measuredWidth / 2) - (ringBaseWidth / 2) - changeWidth)
        // Restores the stroke the pulse may have widened.
        ringPaint!!.strokeWidth = ringBaseWidth.toFloat()
        invalidate()
    }

    private fun init(){
        //背景
        backPaint = Paint()
        backPaint!!.isAntiAlias = true
        backPaint!!.color = Color.parseColor("#B2FFFFFF")
        //环
        ringPaint = Paint()
        ringPaint!!.strokeWidth = ringBaseWidth.toFloat()
        ringPaint!!.style = Paint.Style.STROKE
        ringPaint!!.isAntiAlias = true
        // Horizontal gradient over the first 80 dp; past that, CLAMP repeats the end colour. The
        // ring and the square share it.
        val shader: Shader = LinearGradient(0F, dp2px(40f), dp2px(80f), dp2px(40f),
            Color.parseColor(startColor), Color.parseColor(endColor), Shader.TileMode.CLAMP)
        ringPaint!!.shader = shader
        //矩形
        rectPaint = Paint()
        rectPaint!!.style = Paint.Style.FILL
        rectPaint!!.isAntiAlias = true
        rectPaint!!.shader = shader
        createAnimate()
        // Idle radius sized for a 60 dp button. For example, at density 2 this gives 60 - 4 - 20 =
        // 36 px.
        ringBaseRadio = dp2px(60f) / 2 - ringBaseWidth / 2 - changeWidth
        ringRadio = ringBaseRadio
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The background disc spans the view height and is drawn first, so the ring and square sit
        // on top.
        canvas.drawCircle(measuredWidth / 2.toFloat(), measuredHeight / 2.toFloat(), measuredHeight / 2.toFloat(), backPaint!!)
        if (!transcribeStatu) {
            canvas.drawCircle(measuredWidth / 2.toFloat(), measuredHeight / 2.toFloat(), ringRadio, ringPaint!!)
        } else {
            // Square centred in the view with half-side roundRectWidth: zero when recording starts
            // and 16 dp wide when the transition ends.
            val rectRoundRect = RectF(measuredWidth / 2 - roundRectWidth, measuredHeight / 2 - roundRectWidth,
                measuredWidth / 2 + roundRectWidth, measuredHeight / 2 + roundRectWidth)
            canvas.drawRoundRect(rectRoundRect, dp2px(3f), dp2px(3f), rectPaint!!)
            canvas.drawCircle(measuredWidth / 2.toFloat(), measuredHeight / 2.toFloat(), ringRadio, ringPaint!!)
        }
    }

    fun dp2px(dpVal: Float): Float {
        // Scales by display density, e.g. 10 dp at density 3 is 30 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal, context.resources.displayMetrics)
    }

    interface TranscribeListener{
        /**
         * Receives true after recording starts and false after it stops.
         */
        fun isTranscribe(isTranscribe: Boolean)
    }

    enum class TranscribeStatu{
        Start,
        Stop
    }
}
