/*
 * Text wheel that draws the selected string centered, with up to two neighbours above and below,
 * colored from the current Theme. Item height is twice the paint's text size, and both the
 * preferred height and the drag step in AbsWheelView use it.
 */
package com.talvino.inner.view.wheelPicker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.List;

/**
 * 文本滚轮：选中项居中加深显示，上下各显示两项
 */
public class TextWheelPicker extends AbsWheelView {

    private static final int VISIBLE_ITEMS_HALF = 2;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> mTextList = new ArrayList<>();
    private Theme mTheme = Theme.white;
    private int mCameraOffsetX;

    public TextWheelPicker(Context context) {
        super(context);
        setTextSize(20);
    }

    public TextWheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextSize(20);
    }

    public void setTextList(List<String> textList) {
        // Null becomes an empty list; the selection goes back to 0 without calling the listener.
        mTextList = textList == null ? new ArrayList<String>() : textList;
        mSelectedIndex = 0;
        invalidate();
    }

    /** 文本相对中心的水平偏移（dp） */
    public void setCameraOffsetX(int offsetX) {
        mCameraOffsetX = offsetX;
        invalidate();
    }

    public void setTheme(Theme theme) {
        mTheme = theme;
        invalidate();
    }

    /** 文字大小（sp） */
    public void setTextSize(int sp) {
        // Converted from sp to pixels, which also changes the item height and the measured height.
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics()));
        invalidate();
    }

    @Override
    protected int getItemCount() {
        return mTextList.size();
    }

    @Override
    protected float getItemHeight() {
        return mPaint.getTextSize() * 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = getItemHeight();
        float centerY = getHeight() / 2f;
        // The offset is scaled by density and divided by 4, e.g. 40 at density 2 moves the text 20
        // px to the right.
        float x = getWidth() / 2f + mCameraOffsetX * getResources().getDisplayMetrics().density / 4f;
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = -VISIBLE_ITEMS_HALF; i <= VISIBLE_ITEMS_HALF; i++) {
            int index = mSelectedIndex + i;
            // Near either end of the list, fewer than five rows are drawn.
            if (index < 0 || index >= mTextList.size()) {
                continue;
            }
            mPaint.setColor(i == 0 ? mTheme.selectedColor : mTheme.normalColor);
            // ascent is negative, so subtracting half of descent plus ascent centers the glyphs on
            // the middle of the row.
            float baseline = centerY + i * itemHeight - (mPaint.descent() + mPaint.ascent()) / 2f;
            // 偏移不把文字移出滚轮两边（窄屏上会被截掉）
            float half = mPaint.measureText(mTextList.get(index)) / 2f;
            canvas.drawText(mTextList.get(index), Math.max(half, Math.min(getWidth() - half, x)), baseline, mPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Five items tall, e.g. 20sp at density 3 is 60 px text, 120 px rows and a 600 px
        // preferred height, which the parent's spec may override.
        int height = (int) (getItemHeight() * (VISIBLE_ITEMS_HALF * 2 + 1));
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    public enum Theme {
        white(Color.parseColor("#333333"), Color.parseColor("#BBBBBB")),
        black(Color.WHITE, Color.parseColor("#888888"));

        /**
         * Colors for the centered item and for its neighbours.
         */
        final int selectedColor;
        final int normalColor;

        Theme(int selectedColor, int normalColor) {
            this.selectedColor = selectedColor;
            this.normalColor = normalColor;
        }
    }
}
