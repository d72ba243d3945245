/*
 * A tab area that tells a single tap from a double tap by passing all its touch events to a
 * GestureDetector. A confirmed single tap goes through performClick, which also fires any normal
 * click listener. A double tap goes straight to the listener.
 */
package com.talvino.inner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 底部 Tab 的点击区域: 区分单击与双击(双击消息 Tab 跳到下一条未读会话)
 */
public class MainBottomClickRelativeLayout extends RelativeLayout {

    public interface RelativeClickListener {
        void onSingleTap(android.view.View view);

        void onDoubleTap(android.view.View view);
    }

    private RelativeClickListener mListener;
    private GestureDetector mGestureDetector;

    public MainBottomClickRelativeLayout(Context context) {
        super(context);
        init(context);
    }

    public MainBottomClickRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MainBottomClickRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Clickable, so the view is treated as a click target.
        setClickable(true);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true for DOWN makes onTouchEvent report the gesture as handled, so the
                // rest of its events reach this view.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                performClick();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mListener != null) {
                    mListener.onDoubleTap(MainBottomClickRelativeLayout.this);
                }
                return true;
            }
        });
    }

    public void setRelativeClickListener(RelativeClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    /**
     * 代码里的点击按单击处理
     */
    @Override
    public boolean performClick() {
        // super.performClick runs any OnClickListener and sends the accessibility click event
        // before the single-tap callback.
        super.performClick();
        if (mListener != null) {
            mListener.onSingleTap(this);
        }
        return true;
    }
}
