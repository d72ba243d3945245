/*
 * Draws a horizontal bar: a light gray track over the whole view and a blue fill from the left for
 * the current percentage. The percentage is clamped to 0..100, and the bar is redrawn on each
 * change.
 */
package com.talvino.inner.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 横向彩色进度条: 灰色底, 已完成部分着色, 进度 0..100
 */
public class ColorProgressBar extends View {
    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mProgressCurrent;

    public ColorProgressBar(Context context) {
        this(context, null);
    }

    public ColorProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBgPaint.setColor(Color.LTGRAY);
        mProgressPaint.setColor(0xFF1E88E5);
    }

    public void setProgressCurrent(int progress) {
        mProgressCurrent = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is the exact size when one is given, otherwise 4dp (for example 11px at density
        // 2.75). Width always takes the size from the spec.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec)
                : Math.round(4 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), mBgPaint);
        // Fill width example: a 300px view at 40 gives 300*40/100f = 120px.
        canvas.drawRect(0, 0, getWidth() * mProgressCurrent / 100f, getHeight(), mProgressPaint);
    }
}
