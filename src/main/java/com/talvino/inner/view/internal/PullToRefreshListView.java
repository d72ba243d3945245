package com.talvino.inner.view.internal;

import android.content.Context;
import android.util.AttributeSet;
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
        return listView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView listView = getRefreshableView();
        if (listView.getChildCount() == 0) {
            return true;
        }
        return listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
    }
}
