/*
 * Pulls are detected in onInterceptTouchEvent, which watches the child's gesture and takes it over
 * once the finger has moved down past the touch slop while the child says it is at its top.
 * onTouchEvent then consumes the rest of the gesture and fires the refresh on release. mRefreshing
 * is set when a refresh fires and blocks all interception until onRefreshComplete clears it, so
 * the host must call onRefreshComplete when loading ends.
 */
package com.talvino.inner.view.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 下拉刷新容器: 包着一个可滚动的 view (getRefreshableView). 可滚动 view 已在顶部时向下拉过
 * 一段距离再松手, 就回调 OnRefreshListener; 刷新期间不再触发, 直到 onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    private final T mRefreshableView;
    private final int mTouchSlop;
    private final int mRefreshDistance;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mOnRefreshListener;
    private boolean mRefreshing;
    private float mDownY;
    private boolean mBeingDragged;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Refresh threshold of 60dp in pixels, e.g. 120 px at density 2.
        mRefreshDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
        // This runs inside the constructor, so an implementation runs before the subclass's own
        // fields are initialized and should use only its arguments.
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * 可滚动 view 是否已滚到顶部
     */
    protected abstract boolean isReadyForPullStart();

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public void onRefreshComplete() {
        mRefreshing = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward move counts, and the touch slop leaves taps and small jitters to
                // the child.
                if (ev.getY() - mDownY > mTouchSlop && isReadyForPullStart()) {
                    mBeingDragged = true;
                }
                break;
            default:
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mBeingDragged) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                // Distance is measured from the ACTION_DOWN point, so an ACTION_CANCEL that
                // arrives far enough down also triggers a refresh; with no listener nothing is
                // marked as refreshing.
                if (ev.getY() - mDownY >= mRefreshDistance && mOnRefreshListener != null) {
                    mRefreshing = true;
                    mOnRefreshListener.onRefresh(this);
                }
                return true;
            default:
                return true;
        }
    }

    public enum Mode {
        DISABLED,
        PULL_FROM_START
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }
}
