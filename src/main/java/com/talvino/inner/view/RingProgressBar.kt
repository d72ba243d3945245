/*
 * Draws a circular progress ring with centred text in one of two styles. In COMPRESS the ring is
 * an arc in proportion to progress over max, and the text is a fixed label. In UPLOADING the ring
 * is a full circle, the text is the integer percentage, and a repeating ValueAnimator pulses the
 * stroke width. setProgressStyle switches the style and starts the animator, and cancelAnimate
 * stops it and returns to COMPRESS. Colours, sizes, max and starting progress come from styled
 * attributes, and the synchronized setProgress and setMax clamp or check their input before onDraw
 * reads it.
 */
package com.talvino.inner.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import com.talvino.inner.R

/**
 * 文 件 名: RingProgressBar
 * @Desc : 环形进度条
 */
class RingProgressBar : View {

    interface OnProgressListener {
        fun progressToComplete()
    }

    enum class RingStyle {
        COMPRESS, UPLOADING
    }

    //外部进度监听
    private var mOnProgressListener: OnProgressListener? = null

    /**
     * 完成进度
     */
    private var progress = 0
    private var viewWidth = 0
    private var viewHeight = 0
    private val textPaint = Paint()

    /**
     * 最大进度
     */
    private var max = 0

    /**
     * 圆环宽度
     */
    private var ringWidth = 0f
    private var ringColor = 0
    private var ringProgressColor = 0
    private var textColor = 0
    private var textSize = 0f

    /**
     * 是否显示中间的进度
     */
    private val textIsShow: Boolean

    /**
     * 外圈的宽度
     */
    private val unReachWidth: Float

    /**
     * 中心点
     */
    private var centre = 0

    /**
     * 半径
     */
    private var radius = 0

    /**
     * 内圆之间的间距
     */
    private var padding: Float = 0f


    /**
     * 圆环画笔
     */
    private val circlePaint = Paint()
    /**
     * This is the extra stroke width the pulse adds at its peak: 8 px on top of
     * DEFAULT_RING_WIDTH.
     */
    private val addWidth = 4 * 2
    private lateinit var valueAnimator: ValueAnimator
    private var ringRadio = 0f
    private var ringStyle = RingStyle.COMPRESS
    /**
     * This is the wrap_content size used by onMeasure, computed at construction from the display
     * density, for example 300 px at density 3.
     */
    private var result = dp2px(100)
    private var contentText = "压缩中"

    constructor(
        context: Context,
        set: AttributeSet?
    ) : this(context, set, 0)

    constructor(
        context: Context
    ) : this(context, null, 0)

    /**
     * @param context
     * @param attrs
     * @param defStyle
     * 初始化参数信息
     */
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyle: Int
    ) : super(context, attrs, defStyle) {
        //默认的颜色值
        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.RingProgressBar
        )
        // Styleable indices are read directly. Index 4 feeds ringProgressColor, which is the
        // colour drawProgress actually strokes and glows with.
        ringColor =
            typedArray.getColor(1, DEFAULT_RING_COLOR)
        ringProgressColor = typedArray.getColor(
            4,
            DEFAULT_RING_UNREACH_COLOR
        )
        unReachWidth = typedArray.getDimension(
            9,
            DEFAULT_RING_UN_REACH_WIDTH
        )
        ringWidth = typedArray.getDimension(
            5,
            DEFAULT_RING_WIDTH
        )
        textColor = typedArray.getColor(
            6,
            Color.WHITE
        )
        textSize = typedArray.getDimension(
            8,
            32f
        )
        max = typedArray.getInteger(0, 100)
        textIsShow = typedArray.getBoolean(7, true)
        progress = typedArray.getInt(3, 0)
        padding = typedArray.getDimension(2, 5f)
        typedArray.recycle()
        // The animator is built here but not started. Only setProgressStyle with a style other
        // than 1 starts it.
        createAnimate()
    }

    @Synchronized
    fun getProgress(): Int {
        return progress
    }

    /**
     * 当前进度
     * （防止出现负数及最大进度要大于当前进度）
     */
    @Synchronized
    fun setProgress(progress: Int) {
        // Input is clamped into 0..max, so with max 100 a value of 150 stores 100 and -5 stores 0.
        // postInvalidate allows calling this off the UI thread.
        var progress = progress
        if (progress < 0) {
            progress = 0
        }
        if (progress > max) {
            progress = max
        }
        if (progress <= max) {
            this.progress = progress
            postInvalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        //中心点和半径
        centre = width / 2 // 获取圆心的x坐标
        radius = centre - dp2px(10)// 圆环的半径
        //first 文字
        drawTextContent(canvas)
        //绘制圆
        drawProgress(canvas)
    }

    /**
     * 设置动画
     */
    private fun createAnimate() {
        // The value rises from 0 to 1 and back to 0 in each 1.5 s cycle, so ringWidth swings
        // between 10 and 18 px. While the animator runs, this replaces the width read from
        // attributes.
        valueAnimator = ValueAnimator.ofFloat(0f, 1f, 0f)
        valueAnimator.addUpdateListener(
            object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
                    val value = valueAnimator.animatedValue as Float
                    ringWidth = value * addWidth + DEFAULT_RING_WIDTH

                    //半径 = 测量高度的 一半  -  环形的 一半
                    ringRadio = measuredHeight / 2 - ringWidth / 2
                    circlePaint.strokeWidth = ringWidth
                    invalidate()
                }
            }
        )
        valueAnimator.setDuration(1500) //1.5s
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE) //默认一直执行onAnimationUpdate
    }

    /**
     * Stops the pulse and returns to the COMPRESS style with zero progress. The view shows this on
     * its next redraw.
     */
    fun cancelAnimate() {
        valueAnimator.cancel()
        ringStyle = RingStyle.COMPRESS
        progress = 0
    }

    /**
     * 绘制 文字
     *
     * @param canvas
     */
    private fun drawTextContent(canvas: Canvas) {
        //画笔
        textPaint.strokeWidth = 0f
        textPaint.isAntiAlias = true
        textPaint.color = textColor
        textPaint.style = Paint.Style.FILL
        textPaint.textSize = textSize
        textPaint.typeface = Typeface.DEFAULT
        var strProgress = ""
        // COMPRESS shows the fixed label while its arc reflects progress. UPLOADING shows the
        // percentage over a full ring.
        if (ringStyle == RingStyle.COMPRESS) {
            strProgress = "压缩中"
        } else {
            //计算 百分比
            val bat = 100
            // This is integer division, so 37 of 200 shows 18%. A max of 0, which setMax accepts,
            // shows 0%.
            val pay = if (max > 0) progress * bat / max else 0
            strProgress = "$pay%"
        }
        //测量字体宽度，我们需要居中
        textPaint.clearShadowLayer()
        val strWidth = textPaint.measureText(strProgress)
        // x centres the measured string. The baseline at centre + textSize / 2 only roughly
        // centres it vertically: textSize 32 and centre 150 put the baseline at 166.
        canvas.drawText(
            strProgress,
            centre - strWidth / 2,
            centre + textSize / 2,
            textPaint
        )
    }

    /**
     * 绘制 圆形
     *
     * @param canvas
     */
    private fun drawProgress(canvas: Canvas) {
        //==================圆==================
        // 设置画笔相关属性 -- 大圆
        circlePaint.strokeWidth = ringWidth //画笔宽度
        circlePaint.isAntiAlias = true //抗锯齿
        circlePaint.color = ringProgressColor
        val oval = RectF(
            (centre - radius).toFloat(),
            (centre - radius).toFloat(),
            (centre + radius).toFloat(),
            (centre + radius).toFloat()
        ) // 用于定义的圆弧的形状和大小的界限
        circlePaint.style = Paint.Style.STROKE
        circlePaint.strokeCap = Paint.Cap.ROUND
        // A zero-offset shadow of radius 20 draws a glow in the ring colour around the stroke. It
        // is set on circlePaint only, and textPaint clears its own shadow before drawing.
        circlePaint.setShadowLayer(20f, 0f, 0f, ringProgressColor)
        if (ringStyle == RingStyle.COMPRESS) {
            // The arc starts at 12 o'clock and runs clockwise. 25 of 100 draws 90°, and a max of 0
            // draws no arc.
            canvas.drawArc(oval, -90f, (if (max > 0) progress * 360 / max else 0).toFloat(), false, circlePaint) //根据进度画圆弧

        } else {
            canvas.drawArc(oval, -90f, 360f, false, circlePaint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val modeWidth = MeasureSpec.getMode(widthMeasureSpec) //宽模式
        val sizeWidth = MeasureSpec.getSize(widthMeasureSpec) //宽大小

        val modeHeight = MeasureSpec.getMode(heightMeasureSpec) //高模式
        val sizeHeight = MeasureSpec.getSize(heightMeasureSpec) //高大小

        // AT_MOST takes result whatever the offered size. EXACTLY and UNSPECIFIED take the spec
        // size as given, which under UNSPECIFIED can be 0.
        viewWidth =
            if (modeWidth == MeasureSpec.AT_MOST) result else sizeWidth //当宽度包裹时，使用默认的
        viewHeight =
            if (modeHeight == MeasureSpec.AT_MOST) result else sizeHeight //当高度包裹时，使用默认的
        setMeasuredDimension(viewWidth, viewHeight)
    }

    override fun onSizeChanged(
        w: Int,
        h: Int,
        oldw: Int,
        oldh: Int
    ) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewWidth = w
        viewHeight = h
    }

    /**
     * 最大进度
     *
     * @return
     */
    @Synchronized
    fun getMax(): Float {
        return max.toFloat()
    }

    @Synchronized
    fun setMax(max: Int) {
        // A negative value throws IllegalArgumentException. No redraw is posted, and the stored
        // progress is not re-clamped to the new max.
        require(max >= 0) { "The max progress of 0" }
        this.max = max
    }

    /**
     * 样式
     *
     * @param style
     */
    fun setProgressStyle(style: Int) {
        // Only 1 selects COMPRESS. Any other value starts the animator if it has not already
        // started and selects UPLOADING.
        ringStyle = if (style == 1) {
            RingStyle.COMPRESS
        } else {
            if (!valueAnimator.isStarted()) {
                valueAnimator.start()
            }
            RingStyle.UPLOADING
        }
    }

    /**
     * 适配
     *
     * @param dpValue
     * @return
     */
    fun dp2px(dpValue: Int): Int {
        // Adding 0.5 before truncating rounds positive input to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28 px.
        return (dpValue * getContext().resources.displayMetrics.density + 0.5f).toInt()
    }

    fun setOnProgressListener(onProgressListener: OnProgressListener?) {
        this.mOnProgressListener = onProgressListener
    }

    companion object {
        val DEFAULT_RING_COLOR: Int =
            Color.parseColor("#CCCCCC")
        val DEFAULT_RING_UNREACH_COLOR: Int = Color.parseColor("#FFFFFF")
        const val DEFAULT_RING_UN_REACH_WIDTH = 10f
        const val DEFAULT_RING_WIDTH = 10f
    }
}
