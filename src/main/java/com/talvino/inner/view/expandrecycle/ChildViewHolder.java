/*
 * Binds one DataBean's child messages into a nested vertical RecyclerView inside the row, with
 * ItemRecyclerViewAdapter drawing each message. A divider under the row is shown for every row
 * except the last.
 */
package com.talvino.inner.view.expandrecycle;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvino.inner.R;
import com.talvino.inner.activity.chat.impl.SpanTextCallBack;
import com.talvino.inner.bean.official.AgencyItemChildInfo;

import java.util.List;

/**
 * 显示子Item的ViewHolder
 */
public class ChildViewHolder extends BaseViewHolder {
    private View view;
    private RecyclerView tv_recycler_view;
    private View divider_line_child;
    private Context mContext;

    public ChildViewHolder(Context mContext, View itemView) {
        super(itemView);
        this.mContext = mContext;
        this.view = itemView;
    }

    /**
     * Views are looked up and a new adapter is built on every bind, so nothing from an earlier
     * bind carries over; the bean's child list must be non-null, because the adapter reads its
     * size.
     */
    public void bindView(DataBean javaBean, int position, boolean isLastChild, final SpanTextCallBack callback) {
        tv_recycler_view = (RecyclerView) view.findViewById(R.id.tv_recycler_view);
        divider_line_child = view.findViewById(R.id.divider_line_child);
        List<AgencyItemChildInfo> mHomes = javaBean.getAgencyItemChildInfos();
        final ItemRecyclerViewAdapter mAdapter = new ItemRecyclerViewAdapter(mContext, mHomes, true, callback);

        tv_recycler_view.setLayoutManager(new LinearLayoutManager(mContext));
        tv_recycler_view.setAdapter(mAdapter);
        tv_recycler_view.setFocusableInTouchMode(false);
        tv_recycler_view.requestFocus();
        // The divider is hidden on the last row, the opposite of the group divider rule in
        // MyExtendableListViewAdapter.
        if (isLastChild) {
            divider_line_child.setVisibility(View.GONE);
        } else {
            divider_line_child.setVisibility(View.VISIBLE);
        }
        mAdapter.notifyDataSetChanged();
    }
}
