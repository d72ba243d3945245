/*
 * Keeps a copy of the current group's header pinned over the top of an expandable list. On every
 * scroll and layout, configureHeaderView reads the first visible row and asks the adapter whether
 * the header is hidden, shown or pushed up by the next group. It then lets the adapter fill the
 * header and positions it, and dispatchDraw paints it above the rows. The header is never added as
 * a child, so this class measures, lays out, draws and hit-tests it itself. A tap that starts and
 * ends on the header toggles that group and reports it to the adapter.
 */
package com.talvino.inner.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 分组标题悬浮在顶部的 ExpandableListView. 适配器实现 CustomExpandableHeaderAdapter, 决定标题的状态并填写内容;
 * 点击悬浮标题展开或收起该组.
 */
public class CustomExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

    /**
     * 悬浮标题的状态: 0 隐藏, 1 显示在顶部, 2 被下一组顶上去
     */
    public static final int HEADER_GONE = 0;
    public static final int HEADER_VISIBLE = 1;
    public static final int HEADER_PUSHED_UP = 2;
    /**
     * Full opacity, passed to configureTreeHeader when the header is not being pushed.
     */
    private static final int MAX_ALPHA = 255;

    public interface CustomExpandableHeaderAdapter {
        /**
         * Must return HEADER_GONE, HEADER_VISIBLE or HEADER_PUSHED_UP; any other value leaves the
         * previous header state in place.
         */
        int getTreeHeaderState(int groupPosition, int childPosition);

        /**
         * alpha runs from MAX_ALPHA down toward 0 as the header slides out.
         */
        void configureTreeHeader(View header, int groupPosition, int childPosition, int alpha);

        /**
         * status is 0 after a collapse and 1 after an expand.
         */
        void onHeadViewClick(int groupPosition, int status);

        int getHeadViewClickStatus(int groupPosition);

        /**
         * Called after every header click, following onHeadViewClick.
         */
        void onHeadViewChoose(View headerView, int groupPosition, CustomExpandableListView listView);
    }

    private View mHeaderView;
    /**
     * Set by configureHeaderView and read by drawing and touch handling; false hides the header
     * and turns off its touch handling.
     */
    private boolean mHeaderVisible;
    private int mHeaderWidth;
    private int mHeaderHeight;
    private CustomExpandableHeaderAdapter mAdapter;
    /**
     * True while the current gesture began on the header, so its later events are kept from the
     * list.
     */
    private boolean mTouchOnHeader;

    public CustomExpandableListView(Context context) {
        super(context);
        setOnScrollListener(this);
    }

    public CustomExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public CustomExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnScrollListener(this);
    }

    public void setHeaderView(View view) {
        mHeaderView = view;
        if (mHeaderView != null) {
            // Explicit params let measureChild size the header. Fading edges are turned off so the
            // list's top fade is not drawn across it.
            mHeaderView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        // An adapter that does not implement the header interface leaves mAdapter null, which
        // keeps the header off.
        mAdapter = adapter instanceof CustomExpandableHeaderAdapter ? (CustomExpandableHeaderAdapter) adapter : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            // Measured with the list's own specs, so with MATCH_PARENT it matches the list width.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
            mHeaderWidth = mHeaderView.getMeasuredWidth();
            mHeaderHeight = mHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView != null) {
            mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
            // Rows move during layout, so the header state is recomputed for the new first row.
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    /**
     * 按第一个可见行更新悬浮标题
     */
    public void configureHeaderView(int position) {
        if (mHeaderView == null || mAdapter == null || getCount() == 0) {
            return;
        }
        long packed = getExpandableListPosition(position);
        // A NULL type means the row belongs to no group or child, for example a list header or
        // footer view.
        if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_NULL) {
            mHeaderVisible = false;
            return;
        }
        int groupPos = getPackedPositionGroup(packed);
        int childPos = getPackedPositionChild(packed);
        switch (mAdapter.getTreeHeaderState(groupPos, childPos)) {
            case HEADER_GONE:
                mHeaderVisible = false;
                break;
            case HEADER_VISIBLE:
                mAdapter.configureTreeHeader(mHeaderView, groupPos, childPos, MAX_ALPHA);
                if (mHeaderView.getTop() != 0) {
                    mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
                }
                mHeaderVisible = true;
                break;
            case HEADER_PUSHED_UP:
                View first = getChildAt(0);
                // With no first child the full height is assumed, which leaves the header
                // unshifted.
                int bottom = first != null ? first.getBottom() : mHeaderHeight;
                int y = 0;
                int alpha = MAX_ALPHA;
                if (bottom < mHeaderHeight) {
                    y = bottom - mHeaderHeight;
                    // Example: a 60px header with the first row ending at 40px gives y -20 and
                    // alpha 255*40/60 = 170, so the header slides up and fades as the next group
                    // arrives.
                    alpha = MAX_ALPHA * (mHeaderHeight + y) / mHeaderHeight;
                }
                mAdapter.configureTreeHeader(mHeaderView, groupPos, childPos, alpha);
                // Relayout happens only when the offset changed, which avoids the work on every
                // scroll.
                if (mHeaderView.getTop() != y) {
                    mHeaderView.layout(0, y, mHeaderWidth, mHeaderHeight + y);
                }
                mHeaderVisible = true;
                break;
            default:
                break;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderVisible && mHeaderView != null) {
            // Drawn after the rows so it covers them.
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mHeaderVisible && mHeaderView != null) {
            // The hit area is everything left of the header's width and above its current bottom;
            // it shrinks while the header is pushed up.
            boolean onHeader = ev.getX() <= mHeaderWidth && ev.getY() <= mHeaderView.getBottom();
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mTouchOnHeader = onHeader;
                    if (onHeader) {
                        // Consuming DOWN keeps the list from starting a press or scroll under the
                        // header.
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (mTouchOnHeader && onHeader) {
                        mTouchOnHeader = false;
                        headerClicked();
                        return true;
                    }
                    mTouchOnHeader = false;
                    break;
                default:
                    // Moves in a gesture that began on the header are swallowed.
                    if (mTouchOnHeader) {
                        return true;
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 点击悬浮标题: 展开的组收起并回到该组, 收起的组展开
     */
    private void headerClicked() {
        long packed = getExpandableListPosition(getFirstVisiblePosition());
        if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_NULL) {
            return;
        }
        int groupPos = getPackedPositionGroup(packed);
        if (isGroupExpanded(groupPos)) {
            collapseGroup(groupPos);
            // The collapsed group's rows vanish from under the current scroll position, so
            // setSelectedGroup brings the group back to the top.
            setSelectedGroup(groupPos);
            mAdapter.onHeadViewClick(groupPos, 0);
        } else {
            expandGroup(groupPos);
            mAdapter.onHeadViewClick(groupPos, 1);
        }
        mAdapter.onHeadViewChoose(mHeaderView, groupPos, this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The header is refreshed on every scroll callback, using the first visible row the list
        // reports.
        configureHeaderView(firstVisibleItem);
    }
}
