/*
 * ListView version of the pull-to-refresh container: it builds its list with an empty header row
 * and reports the list as at its top when that row is fully visible.
 */
package com.talvino.inner.view.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * 可下拉刷新的 ListView
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        listView.setId(android.R.id.list);
        // 下拉刷新的头: 列表的第 0 行, 不可选; 适配器的第 i 条在列表的第 i + 1 行
        listView.addHeaderView(new FrameLayout(context), null, false);
        return listView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView listView = getRefreshableView();
        // An empty list is always treated as scrolled to the top.
        if (listView.getChildCount() == 0) {
            return true;
        }
        // Row 0 is the header, so position 0 with its top not above the padding means nothing has
        // scrolled off.
        return listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
    }
}
