/*
 * Infers soft keyboard visibility from changes in this layout's height and reports it, with the
 * last keyboard height, to a callback. onSizeChanged compares old and new heights against a
 * learned keyboard height. onMeasure separately passes each new and previous height to an optional
 * measure listener.
 */
package com.talvino.inner.view.resizelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.talvino.inner.util.DensityUtil;

/**
 * 控制键盘大小的布局
 */

public class ResizeRelativeLayout extends RelativeLayout {
    private OnKeyBoardCallBack mCallBack;
    /**
     * Starts at 220dp in pixels and is replaced by each shrink that counts as the keyboard, so the
     * show threshold, this minus 200, follows the last one.
     */
    private int mKeyBoardHeight = 0;
    private boolean mKeyBoardShown = false;
    int maxHeight = 0;
    int oldHeight;
    public OnMeasureListener onMeasureListener;

    public void setOnMeasureListener(OnMeasureListener onMeasureListener) {
        this.onMeasureListener = onMeasureListener;
    }

    public interface OnKeyBoardCallBack {
        public void onKeyBoardVisiable(boolean shown, int h);
    }

    public ResizeRelativeLayout(Context context) {
        super(context);
        initKeyBoardHeight();

    }

    public ResizeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initKeyBoardHeight();
    }

    public ResizeRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initKeyBoardHeight();
    }

    private void initKeyBoardHeight() {
        mKeyBoardHeight = DensityUtil.dip2px(220.0F);
    }

    public void setCallBack(OnKeyBoardCallBack mCallBack) {
        this.mCallBack = mCallBack;
    }

    /**
     * 监听view的大小改变的回调方法
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int off = Math.abs(oldh  - h);
        boolean isShow = false;
        // Example: at 660 px the threshold is 460; 2000 to 1200 gives off 800, so shown, height
        // 800. Any growth leaves isShow false.
        if (h < oldh && off >= mKeyBoardHeight - 200) {//软键盘显示
            mKeyBoardHeight = off;
            isShow = true;
        }
        if (mCallBack != null) {
            // Changes under 150 px keep the last reported state; the last recorded height is
            // passed either way.
            isShow = off >= 150 ? isShow : mKeyBoardShown;
            // Only kept up to date while a callback is set.
            mKeyBoardShown = isShow;
            mCallBack.onKeyBoardVisiable(isShow, mKeyBoardHeight);
        }
    }

    /**
     * 测量前把新的高度通知监听者，并记录为上一次的高度
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int newWidthMeasureSpec = View.MeasureSpec.getSize(heightMeasureSpec);
        if (onMeasureListener != null) {
            // Runs before oldHeight is overwritten, so the listener gets the previous height, 0 on
            // the first pass, beside the new one.
            onMeasureListener.onMeasure(maxHeight, oldHeight, newWidthMeasureSpec, mKeyBoardHeight);
        }
        oldHeight = newWidthMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public interface OnMeasureListener {

        public void onMeasure(int maxHeight, int oldHeight, int newWidthMeasureSpec, int keyboardHeight);
    }

}
