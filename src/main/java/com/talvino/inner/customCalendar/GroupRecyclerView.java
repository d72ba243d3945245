/*
 * RecyclerView whose notifyDataSetChanged refreshes both the adapter rows and the item
 * decorations, so a changed group title is redrawn together with the rows.
 */
package com.talvino.inner.customCalendar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Description: 带分组标题（GroupItemDecoration）的日程列表
 */
public class GroupRecyclerView extends RecyclerView {

    public GroupRecyclerView(Context context) {
        super(context);
    }

    public GroupRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 刷新数据与分组标题
     */
    public void notifyDataSetChanged() {
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
        // The title lives outside the adapter data, so decorations are invalidated separately to
        // recompute offsets and redraw the header.
        if (getItemDecorationCount() > 0) {
            invalidateItemDecorations();
        }
    }
}
