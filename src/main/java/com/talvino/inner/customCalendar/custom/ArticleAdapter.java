/*
 * Shows the schedules of the selected day, one row with date range and title each, and keeps that
 * day's title for GroupItemDecoration to draw. addList swaps in new data and switches between the
 * list and the empty view. It does not notify the adapter, so callers refresh the view afterwards,
 * for example through GroupRecyclerView.notifyDataSetChanged.
 */
package com.talvino.inner.customCalendar.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvino.inner.R;
import com.talvino.inner.customCalendar.GroupRecyclerView;
import com.talvino.inner.customCalendar.adapter.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 月日历选中日期的日程列表；无日程时显示空提示
 */
public class ArticleAdapter extends BaseRecyclerAdapter<SimpleScheduleModel> {

    private final Context mContext;
    private String mTitle;

    public ArticleAdapter(String title, Context context, GroupRecyclerView recyclerView, TextView emptyView,
                          List<SimpleScheduleModel> list) {
        mContext = context;
        // Runs addList at construction so the visibility of both views matches the initial data.
        addList(title, recyclerView, emptyView, list);
    }

    /**
     * 替换列表与分组标题（选中日期），列表为空时隐藏列表、显示空提示
     */
    public void addList(String title, GroupRecyclerView recyclerView, TextView emptyView, List<SimpleScheduleModel> list) {
        mTitle = title;
        // The given list is used directly rather than copied, so later changes to it appear on the
        // next refresh; null becomes an empty list.
        mItems = list == null ? new ArrayList<>() : list;
        // Null and empty lists both hide the list and show emptyView, and both views must be
        // non-null.
        boolean empty = list == null || list.isEmpty();
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    public String getTitle() {
        return mTitle;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateDefaultViewHolder(ViewGroup parent, int type) {
        return new ArticleViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_list_article, parent, false));
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, SimpleScheduleModel item, int position) {
        ArticleViewHolder h = (ArticleViewHolder) holder;
        // The date line joins the model's start and end strings as stored, with a spaced dash
        // between them.
        h.mTextDate.setText(item.getStartDate() + " - " + item.getEndDate());
        h.mTextTitle.setText(item.getTitle());
    }

    private static class ArticleViewHolder extends RecyclerView.ViewHolder {
        private final TextView mTextDate;
        private final TextView mTextTitle;

        ArticleViewHolder(View itemView) {
            super(itemView);
            mTextDate = itemView.findViewById(R.id.text_date);
            mTextTitle = itemView.findViewById(R.id.text_title);
        }
    }
}
