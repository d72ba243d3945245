/*
 * A ScrollView that stretches a header view when the user keeps dragging down at the top. The
 * header is the first child of the inflated content. Once the scroll offset is 0, the first move
 * records the header's height and the finger position. Each later move sets the header height to
 * that base plus a fraction of the drag, and a release or an upward drag restores the base height.
 * Scroll offsets go to an optional listener.
 */
package com.talvino.inner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * 顶部头图可下拉放大的 ScrollView: 在顶部继续下拉时, 内容的第一个子 View(头图)随手指变高, 松手后复原.
 * 滚动位置通过 OnScrollListener 通知.
 */
public class HeadZoomScrollView extends ScrollView {

    public interface OnScrollListener {
        void onScroll(int l, int t, int oldl, int oldt);
    }

    /**
     * 手指移动距离换算成头图增高的比例
     */
    private static final float ZOOM_RATIO = 0.4f;

    private OnScrollListener mOnScrollListener;
    private View mZoomView;
    private int mZoomViewHeight;
    private float mFirstY;
    private boolean mScaling;

    public HeadZoomScrollView(Context context) {
        super(context);
        // Over-scroll effects are turned off, so the stretch is the only response at the edge.
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public HeadZoomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public HeadZoomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The header is found only after XML inflation; content built in code leaves mZoomView
        // null and zooming off.
        if (getChildCount() > 0 && getChildAt(0) instanceof ViewGroup) {
            ViewGroup content = (ViewGroup) getChildAt(0);
            if (content.getChildCount() > 0) {
                mZoomView = content.getChildAt(0);
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mZoomView != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    if (!mScaling) {
                        // Zoom starts only at the very top; anywhere else the move is a normal
                        // scroll.
                        if (getScrollY() != 0) {
                            break;
                        }
                        mZoomViewHeight = mZoomView.getHeight();
                        mFirstY = ev.getY();
                    }
                    // Example: a 100px downward drag past the start point adds (int)(100*0.4) =
                    // 40px of height.
                    int distance = (int) ((ev.getY() - mFirstY) * ZOOM_RATIO);
                    // An upward drag ends the zoom at the base height and hands the event to
                    // normal scrolling. A header of zero height is never stretched.
                    if (distance < 0 || mZoomViewHeight <= 0) {
                        if (mScaling) {
                            mScaling = false;
                            setZoomHeight(mZoomViewHeight);
                        }
                        break;
                    }
                    mScaling = true;
                    setZoomHeight(mZoomViewHeight + distance);
                    // Consumed so the ScrollView does not scroll while the header grows.
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mScaling) {
                        mScaling = false;
                        // The height goes back at once, with no animation.
                        setZoomHeight(mZoomViewHeight);
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void setZoomHeight(int height) {
        ViewGroup.LayoutParams lp = mZoomView.getLayoutParams();
        lp.height = height;
        mZoomView.setLayoutParams(lp);
    }
}
