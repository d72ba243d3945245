/*
 * Hands one BaseAdapter to the fragment's ListView through data binding. setAdapter stores it,
 * marks bit 0x1 and requests a rebind. executeBindings then snapshots and clears the dirty bits
 * under the object's lock and, if either bit is set, installs the stored adapter on the list. No
 * observable fields are tracked, so only setAdapter and invalidateAll lead to a rebind.
 */
package com.talvino.inner;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.BaseAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binds fragment_pending_conversation: the adapter variable goes to the list (binding_1).
 */
public class PendingConversationDatabindImpl extends PendingConversationDatabind  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot 0 is the root and slot 1 the list; the two views with ids fill slots 2 and 3.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.relative_list, 2);
        sViewsWithIds.put(R.id.view_data_empty, 3);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    public PendingConversationDatabindImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // There are four slots, indices 0 to 3, matching the reads in the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private PendingConversationDatabindImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no observed fields: the adapter is stored without a change listener, which
        // is why onFieldChange has no cases.
        super(bindingComponent, root, 0
            , (android.widget.ListView) bindings[1]
            , (android.widget.RelativeLayout) bindings[2]
            , (com.talvino.inner.view.conversion.EmptyDataView) bindings[3]
            );
        this.listView.setTag(null);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Replaces the all-ones start value with 0x2 and schedules the first bind, so the first
        // pass calls setAdapter on the list, with null if no adapter was set yet.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 2 is BR.adapter.
        if (2 == variableId) {
            setAdapter((BaseAdapter) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setAdapter(@Nullable BaseAdapter Adapter) {
        // Stored before the dirty bit is set under the lock, so a bind pass that sees bit 0x1 also
        // sees this adapter.
        this.mAdapter = Adapter;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Clearing under the lock lets a setAdapter call during this pass set a fresh bit and
            // schedule another pass.
            mDirtyFlags = 0;
        }
        BaseAdapter adapter = mAdapter;
        if ((dirtyFlags & 0x3L) != 0) {
            // A null adapter is passed through as is, which leaves the list with no rows.
            this.listView.setAdapter(adapter);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): adapter
        flag 1 (0x2L): null
    flag mapping end*/
}
