/*
 * Draws a black rounded label holding one line of text, with a downward-pointing triangle centred
 * under it like a speech bubble. The three-argument constructor reads the text, its colour and its
 * size from styled attributes, with fixed fallbacks. onMeasure sizes the view from the measured
 * text plus fixed paddings and the arrow height, and it fills textRect and mTextContentHeight,
 * which onDraw later reads. onDraw paints the background, then the text, then the arrow, using
 * mBackPaint for everything except the text.
 */
package com.talvino.inner.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.talvino.inner.R
import com.talvino.inner.util.DensityUtil

/**
 * @Desc 底部带箭头的TextView
 */
class BottomArrowTextView : View {

    private var mTextColor: Int = Color.WHITE

    private val DEFALUT_TEXT_SIZE = DensityUtil.dip2px(12f).toFloat()

    private var mTextSize : Float = 0f

    /**
     * The arrow's base width and the height below it are raw pixels and are not passed through
     * DensityUtil, so they do not scale with screen density.
     */
    private val mAtrrowWidth = 45

    private val mArrowHeight = 20

    private var mText = "静音播放"

    private val mPaddingTop = 15

    private val mPaddingBottom = 15

    private val mPaddingLeft = 30

    private val mPaddingRight = 30

    private val mRaduis = 20f

    private var mTextContentHeight = 0

    private val textRect = Rect()

    private lateinit var mTextPaint: Paint

    private lateinit var mBackPaint: Paint

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null
    ) : this(context, attrs, 0) {
        init()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        val array = context.theme.obtainStyledAttributes(
            attrs, R.styleable.BottomArrowTextView, defStyleAttr, 0
        )
        // Indices 0, 1 and 2 of the BottomArrowTextView styleable give the text, the colour and
        // the size. A missing text falls back to the same default string as the field.
        mTextColor = array.getColor(1, Color.WHITE)

        mTextSize = array.getDimension(2, DEFALUT_TEXT_SIZE)

        mText = array.getString(0) ?: "静音播放"

        // init must run after the attribute reads because the paints copy mTextColor and mTextSize
        // at that moment. Later changes to those fields do not reach the paints.
        init()
        array.recycle()
    }

    private fun init() {
        mTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mTextPaint.color = mTextColor
        mTextPaint.textSize = mTextSize

        mBackPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mBackPaint.color = Color.BLACK
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val fontMetrics = mTextPaint.fontMetricsInt
        //计算宽度
        val measureText = mTextPaint.measureText(mText)
        // Text 100 px wide asks for 30 + 100 + 30 = 160 px, and resolveSize caps that under an
        // AT_MOST or EXACTLY spec.
        val width = View.resolveSize(
            (mPaddingLeft + measureText + mPaddingRight).toInt(),
            widthMeasureSpec
        )
        //计算高度
        mTextContentHeight = fontMetrics.bottom - fontMetrics.top + mPaddingTop + mPaddingBottom

        val textHeight = fontMetrics.bottom - fontMetrics.top

        // Paddings and the arrow are added before resolveSize, so the measured height stays
        // within the spec. For example, a text height of 40 asks for 40+15+15+20 = 90.
        val height = View.resolveSize(
            textHeight + mPaddingTop + mPaddingBottom + mArrowHeight,
            heightMeasureSpec
        )

        // textRect gets the tight glyph bounds that drawText uses for the baseline. It is filled
        // only here, so drawing relies on an earlier measure pass.
        mTextPaint.getTextBounds(mText, 0, mText.length, textRect)
        setMeasuredDimension(width, height)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        //绘制背景
        drawArrowsBackGroud(canvas)
        //绘制文字
        drawText(canvas)
        //绘制箭头
        drawArrow(canvas)
    }

    private fun drawArrow(canvas: Canvas) {
        val path = Path()
        //箭头左端 x坐标
        val x = (measuredWidth - mAtrrowWidth) / 2
        // The triangle runs from mTextContentHeight down to the bottom edge. At width 160, x =
        // (160 - 45) / 2 = 57 by integer division, and the tip sits at 57 + 22 = 79.
        path.moveTo(
            x.toFloat(),
            mTextContentHeight.toFloat()
        )
        path.lineTo(
            (x + mAtrrowWidth / 2).toFloat(),
            measuredHeight.toFloat()
        )
        path.lineTo(
            (x + mAtrrowWidth).toFloat(),
            mTextContentHeight.toFloat()
        )
        canvas.drawPath(path, mBackPaint)
    }

    /**
     * 绘制背景
     */
    private fun drawArrowsBackGroud(canvas: Canvas) {
        val rectF = RectF(
            0f,
            0f,
            measuredWidth.toFloat(),
            measuredHeight.toFloat() - mArrowHeight
        )
        canvas.drawRoundRect(
            rectF, mRaduis,
            mRaduis, mBackPaint
        )
    }

    /**
     * 绘制文字
     */
    private fun drawText(canvas: Canvas) {
        val x = mPaddingLeft.toFloat()
        // With tight bounds of top -30 and bottom 8, y = 38 + 15 = 53, so the glyphs span 23 to 61
        // below the top padding.
        val y = (textRect.bottom - textRect.top + mPaddingTop).toFloat()

        canvas.drawText(mText, x, y, mTextPaint)
    }
}
