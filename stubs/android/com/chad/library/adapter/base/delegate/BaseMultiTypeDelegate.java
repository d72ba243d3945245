// Stand-in for BaseRecyclerViewAdapterHelper 3.x's BaseMultiTypeDelegate (v3 is not served): view types and their layouts.
package com.chad.library.adapter.base.delegate;

import android.util.SparseIntArray;

import java.util.List;

/**
 * Lacks the library's automatic type numbering; types come only from addItemType.
 */
public abstract class BaseMultiTypeDelegate<T> {

    private final SparseIntArray layouts = new SparseIntArray();

    public abstract int getItemType(List<? extends T> data, int position);

    public BaseMultiTypeDelegate<T> addItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
        return this;
    }

    public int getLayoutId(int viewType) {
        int layoutResId = layouts.get(viewType, 0);
        if (layoutResId == 0) {
            throw new IllegalArgumentException("ViewType: " + viewType + " has no layout, call addItemType() first");
        }
        return layoutResId;
    }
}
