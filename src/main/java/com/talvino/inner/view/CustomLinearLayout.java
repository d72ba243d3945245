/*
 * A LinearLayout that, while its flag is on, intercepts every touch event, so children never
 * receive them and the layout itself handles the gesture. With the flag off it behaves as a plain
 * LinearLayout.
 */
package com.talvino.inner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 聊天列表中消息内容的容器: 多选(合并转发)时拦截触摸, 点击选中整条消息而不是交给气泡里的控件
 */
public class CustomLinearLayout extends LinearLayout {
    private boolean mIsIntercept = false;

    public CustomLinearLayout(Context context) {
        super(context);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Takes effect from the next touch event; callers switch it on and off as the mode changes.
     */
    public void setmIsIntercept(boolean isIntercept) {
        this.mIsIntercept = isIntercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mIsIntercept || super.onInterceptTouchEvent(ev);
    }
}
