// Stand-in for BaseRecyclerViewAdapterHelper 3.x's OnItemClickListener (v3 is not served).
package com.chad.library.adapter.base.listener;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

public interface OnItemClickListener {
    /** position indexes the adapter's data (headers not counted). */
    void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position);
}
