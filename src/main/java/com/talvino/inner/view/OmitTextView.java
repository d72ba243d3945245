/*
 * A View that draws one line of text and, when the view is narrower than the text, draws a
 * shortened form ending in an ellipsis. If the text holds a '.', the part from the last '.' on is
 * kept after the ellipsis; otherwise the ellipsis goes at the end. Color, size and text come from
 * XML attributes, and setText replaces the text later. onMeasure sizes the view from the text
 * width and font height and fills textRect, which onDraw reads for the vertical position, so
 * drawing relies on a measure pass having run first.
 */
package com.talvino.inner.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.talvino.inner.R;

/**
 * 显示一行文字，当超出宽度时显示省略号。有.时保留最后一个.及其后的部分（文件名后缀），省略号放在它前面；
 * 没有.时截断后在末尾加上省略号。
 */
public class OmitTextView extends View {

    private int mTextColor;
    private float mTextSize;
    private String mText = "";
    private Paint textPaint;
    private Paint.FontMetricsInt fontMetricsInt;


    public OmitTextView(Context context) {
        this(context, null);
    }

    public OmitTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OmitTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // styleable indices: 0 text, 1 textColor, 2 textSize
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.OmitTextView, defStyleAttr, 0);
        // Default is opaque black when the attribute is absent.
        mTextColor = a.getColor(1, 0xFF000000);
        // getDimension returns pixels, so the fallback is 20px, not 20sp.
        mTextSize = a.getDimension(2, 20);
        // A missing text attribute becomes an empty string, so measureText and substring never
        // receive null.
        if (a.getString(0) != null) {
            mText = a.getString(0);
        } else {
            mText = "";
        }

        // init reads mTextColor and mTextSize, so it must follow the attribute reads above.
        init();

        a.recycle();
    }


    /**
     * Filled by onMeasure with the text bounds; onDraw uses its height as the baseline y.
     */
    Rect textRect = new Rect();
    /**
     * Out-parameter for breakText; its value is not read afterwards.
     */
    float[] measuredWidth = new float[]{0};

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float textWidth = textPaint.measureText(mText);
        if (getWidth() >= textWidth) {
            // The baseline sits at the text-bounds height, so the glyph tops start near y = 0.
            canvas.drawText(mText, 0, textRect.bottom - textRect.top, textPaint);
        } else {
            // lastIndexOf keeps only the final suffix: "a.b.pdf" keeps ".pdf".
            int dot = mText.lastIndexOf(".");
            if (dot < 0) {
                float width = textPaint.measureText("…");
                // breakText counts leading characters that fit in the width left after the
                // ellipsis; with a 100px view and a 10px ellipsis, characters up to 90px are kept.
                int ellipPos = textPaint.breakText(mText, true,
                        (int) (getMeasuredWidth() - width), measuredWidth);
                canvas.drawText(mText.substring(0, ellipPos) + "…", 0,
                        textRect.bottom - textRect.top, textPaint);
            } else {
                // Room is reserved for both the ellipsis and the kept suffix before counting the
                // leading characters.
                float width = textPaint.measureText("…" + mText.substring(dot));
                int ellipPos = textPaint.breakText(mText, true,
                        (int) (getMeasuredWidth() - width), measuredWidth);
                canvas.drawText(mText.substring(0, ellipPos) + "…" + mText.substring(dot), 0,
                        textRect.bottom - textRect.top, textPaint);
            }

        }
    }

    private void init() {

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(mTextColor);
        textPaint.setTextSize(mTextSize);


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // top/bottom span the font's full extent, giving the line height used below.
        fontMetricsInt = textPaint.getFontMetricsInt();
        float textWidth = textPaint.measureText(mText);
        textPaint.getTextBounds(mText, 0, mText.length(), textRect);
        // resolveSize returns the text width unless the parent's spec caps it (AT_MOST) or fixes
        // it (EXACTLY).
        setMeasuredDimension(resolveSize((int) textWidth, widthMeasureSpec),
                resolveSize(fontMetricsInt.bottom - fontMetricsInt.top, heightMeasureSpec));
    }

    public void setText(String s) {
        // null is stored as an empty string, matching the constructor.
        mText = s == null ? "" : s;
        // Width depends on the text, so a new layout pass is needed as well as a redraw.
        requestLayout();
        invalidate();
    }

}
