/*
 * Concrete conversation binding. The constructor collects the layout's views into a five-slot
 * array, hands them to the base class, marks everything dirty and requests a rebind. Setting the
 * adapter, directly or through setVariable with id 2, stores it, raises dirty bit 0x1 and requests
 * another rebind. executeBindings later snapshots and clears the bits under the lock and pushes
 * the stored adapter into the ListView. Bit 0x2 stands for a full refresh, so the first pass sets
 * the adapter even when none was given.
 */
package com.talvino.inner;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.BaseAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class ConversationDatabindImpl extends ConversationDatabind  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // These are views that carry no binding expression and are found by id, placed in slots 2
        // to 4. Slot 0 (root) and slot 1 (list) are filled by mapBindings without an entry here.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.relative_list, 2);
        sViewsWithIds.put(R.id.view_data_empty, 3);
        sViewsWithIds.put(R.id.sf_header, 4);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    public ConversationDatabindImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The array has five slots: the root, the list, and the three id-mapped views above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ConversationDatabindImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means the adapter is not observed, so changes inside it never
        // reach onFieldChange.
        super(bindingComponent, root, 0
            , (android.widget.ListView) bindings[1]
            , (android.widget.RelativeLayout) bindings[2]
            , (com.talvino.inner.view.header.TMActionBar) bindings[4]
            , (com.talvino.inner.view.conversion.EmptyDataView) bindings[3]
            );
        // The tag is reset after mapBindings has placed the view in the array, so the view no
        // longer carries the marker used to find it.
        this.listView.setTag(null);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs, because 0x2 alone already covers every binding; it
                // also replaces the initial all-ones value.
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
        // Only id 2 belongs to this layout. Other ids return false so callers can tell the
        // variable was not applied. A non-adapter value under id 2 fails the cast with
        // ClassCastException.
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
        this.mAdapter = Adapter;
        synchronized(this) {
            // The bit is set under the same lock executeBindings uses to snapshot and clear, so a
            // call made during a pass is kept for the next pass.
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
            mDirtyFlags = 0;
        }
        BaseAdapter adapter = mAdapter;
        // Mask 0x3 joins the adapter bit and the full-refresh bit. After either setAdapter (0x1)
        // or invalidateAll (0x2), the list gets the current adapter, which may be null.
        if ((dirtyFlags & 0x3L) != 0) {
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
