// Stand-in for BaseRecyclerViewAdapterHelper 3.x's OnItemChildClickListener (v3 is not served).
package com.chad.library.adapter.base.listener;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

public interface OnItemChildClickListener {
    /** view is the clicked child registered with addChildClickViewIds; position indexes the data. */
    void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
}
