/*
 * Base for wheel pickers that turns vertical drags into index changes; subclasses supply the item
 * count and item height and draw from mSelectedIndex. Moves add up in mDragOffset, each whole item
 * height moves the selection one step, and the remainder is kept for the next move.
 */
package com.talvino.inner.view.wheelPicker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滚轮选择器基类：上下拖动切换选中项，选中项变化时回调 OnItemSelectedListener
 */
public abstract class AbsWheelView extends View {

    private OnItemSelectedListener mOnItemSelectedListener;
    protected int mSelectedIndex;
    private float mLastY;
    private float mDragOffset;

    public AbsWheelView(Context context) {
        super(context);
    }

    public AbsWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    /** 条目数 */
    protected abstract int getItemCount();

    /** 一个条目的高度（像素） */
    protected abstract float getItemHeight();

    /**
     * 选中第 index 项并回调
     */
    public void setSelectItem(int index) {
        if (getItemCount() == 0) {
            return;
        }
        // Clamped to the valid range, e.g. 7 with 5 items becomes 4; the listener fires even if
        // the index did not change.
        index = Math.max(0, Math.min(getItemCount() - 1, index));
        mSelectedIndex = index;
        invalidate();
        if (mOnItemSelectedListener != null) {
            mOnItemSelectedListener.onItemSelected(this, index);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                mDragOffset = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging up makes the offset positive and moves toward higher indexes.
                mDragOffset += mLastY - event.getY();
                mLastY = event.getY();
                // Truncates toward zero; e.g. an item height of 40 and an offset of 95 give 2
                // steps and leave 15.
                int steps = (int) (mDragOffset / getItemHeight());
                if (steps != 0) {
                    mDragOffset -= steps * getItemHeight();
                    int target = Math.max(0, Math.min(getItemCount() - 1, mSelectedIndex + steps));
                    // At either end the clamp leaves the index unchanged, so no callback fires.
                    if (target != mSelectedIndex) {
                        setSelectItem(target);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(AbsWheelView parent, int index);
    }
}
