// Stand-in for BaseRecyclerViewAdapterHelper 3.x's OnItemLongClickListener (v3 is not served).
package com.chad.library.adapter.base.listener;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

public interface OnItemLongClickListener {
    /** position indexes the adapter's data (headers not counted); true consumes the long click. */
    boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position);
}
