/*
 * Lays out the first child at full width and the remaining children side by side to its right,
 * then reveals them by scrolling its own content horizontally between 0 and the total menu width.
 * onInterceptTouchEvent decides when a horizontal move becomes a drag and takes over the gesture.
 * onTouchEvent then follows the finger and snaps open or closed on release. A static field records
 * the open instance so that a touch on another row closes it first, and quickClose resets the
 * scroll and clears that field.
 */
package com.talvino.inner.view.chatView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 左滑显示菜单的列表项: 第一个子 view 是内容, 占满宽度; 其余子 view 是菜单, 依次排在内容右边.
 * 向左拖动超过菜单宽度一半松手即展开, 否则收起. 同一时间只有一个展开的项 (getViewCache).
 */
public class SwipeMenuLayout extends ViewGroup {
    /**
     * Shared by every instance in the process. It is set only on snapping open and cleared by
     * quickClose, including the call from onDetachedFromWindow.
     */
    private static SwipeMenuLayout mViewCache;

    /**
     * The horizontal distance a finger must move before a gesture counts as a swipe.
     */
    private final int mTouchSlop;
    /**
     * Sum of the visible menu widths, recomputed on each measure; it is the upper limit for
     * scrollX.
     */
    private int mMenuWidth;
    private float mDownX;
    private float mLastX;
    private boolean mDragging;
    private boolean mSwipeEnable = true;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 当前展开的项, 没有时为 null
     */
    public static SwipeMenuLayout getViewCache() {
        return mViewCache;
    }

    /**
     * 关闭时不能左滑, 已展开的菜单立即收起
     */
    public void setSwipeEnable(boolean swipeEnable) {
        mSwipeEnable = swipeEnable;
        if (!swipeEnable) {
            quickClose();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        // Reset so that repeated measure passes do not add the widths again.
        mMenuWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (i == 0) {
                // Index 0 is the content and is forced to exactly the parent's width.
                measureChild(child, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
                height = Math.max(height, child.getMeasuredHeight());
            } else {
                // Menus are measured with an unspecified width so each takes the width it asks
                // for; buttons of 80 and 120 px give mMenuWidth 200.
                measureChild(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
                mMenuWidth += child.getMeasuredWidth();
            }
        }
        // The row height comes from the content only.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
        // 菜单与内容同高
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // A second pass forces each visible menu to the row's final height so the buttons
                // fill it.
                child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Children are placed from x=0 in order, so the menus start at the right edge and stay
            // off-screen until scrollX grows.
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mSwipeEnable) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Records the start here because onTouchEvent may never see ACTION_DOWN when a
                // child consumes it.
                mDownX = mLastX = ev.getX();
                mDragging = false;
                // A new touch on any other row closes the open one before this gesture goes on.
                if (mViewCache != null && mViewCache != this) {
                    mViewCache.quickClose();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A move past the slop in either horizontal direction starts a drag; vertical
                // motion is not checked here.
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                    // Stops the parent list from stealing the gesture once the drag has begun.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // Returning true sends the rest of the gesture to onTouchEvent.
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mSwipeEnable) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                // Claims the gesture when no child consumed ACTION_DOWN, so later moves still
                // arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                // dx is positive when the finger moves left, which scrolls the menu into view.
                float dx = mLastX - ev.getX();
                mLastX = ev.getX();
                // Clamped to the range [0, mMenuWidth]. With a width of 200, scrollX 150 and an 80
                // px move left, the result is 200.
                int x = (int) Math.max(0, Math.min(mMenuWidth, getScrollX() + dx));
                scrollTo(x, 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps open only past the halfway point: with a width of 200, scrollX 101 opens
                // and 100 closes.
                if (getScrollX() > mMenuWidth / 2) {
                    scrollTo(mMenuWidth, 0);
                    mViewCache = this;
                } else {
                    quickClose();
                }
                mDragging = false;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    /**
     * 立即收起菜单
     */
    public void quickClose() {
        scrollTo(0, 0);
        if (mViewCache == this) {
            mViewCache = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clears the static reference so a detached row is not kept as the open one.
        if (mViewCache == this) {
            quickClose();
        }
        super.onDetachedFromWindow();
    }
}
