// Stand-in for BaseRecyclerViewAdapterHelper 3.x's BaseDelegateMultiAdapter (v3 is not served): a delegate picks
// each item's view type and layout.
package com.chad.library.adapter.base;

import android.view.ViewGroup;

import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public abstract class BaseDelegateMultiAdapter<T, VH extends BaseViewHolder> extends BaseQuickAdapter<T, VH> {

    private BaseMultiTypeDelegate<T> mMultiTypeDelegate;

    public BaseDelegateMultiAdapter(List<T> data) {
        super(0, data);
    }

    public BaseDelegateMultiAdapter() {
        this(null);
    }

    public void setMultiTypeDelegate(BaseMultiTypeDelegate<T> multiTypeDelegate) {
        mMultiTypeDelegate = multiTypeDelegate;
    }

    public BaseMultiTypeDelegate<T> getMultiTypeDelegate() {
        return mMultiTypeDelegate;
    }

    @Override
    protected int getDefItemViewType(int position) {
        // An unset delegate throws NullPointerException here, where the library throws
        // IllegalStateException asking for setMultiTypeDelegate.
        return mMultiTypeDelegate.getItemType(getData(), position);
    }

    @Override
    protected VH onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(parent, mMultiTypeDelegate.getLayoutId(viewType));
    }
}
