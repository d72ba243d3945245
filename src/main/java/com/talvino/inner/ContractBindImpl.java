/*
 * Concrete binding for the contacts layout. It fills a 12-slot array: the root in slot 0 is found
 * through its tag, and the other views through the id table. Because the layout binds no
 * variables, executeBindings only clears the dirty flag, onFieldChange ignores every event and
 * setVariable stores nothing.
 */
package com.talvino.inner;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.talvino.inner.view.chatView.SearchView;
import com.talvino.inner.view.header.TMActionBar;

public class ContractBindImpl extends ContractBind {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    /**
     * Holds one bit, 1, which invalidateAll sets and executeBindings clears.
     */
    private long mDirtyFlags;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots 1 to 11 are found by view id. Slot 0 is the tagged root RelativeLayout.
        sViewsWithIds.put(R.id.sf_header, 1);
        sViewsWithIds.put(R.id.search_view, 2);
        sViewsWithIds.put(R.id.friend_groups_navigation, 3);
        sViewsWithIds.put(R.id.friend_group_rl, 4);
        sViewsWithIds.put(R.id.friend_groups, 5);
        sViewsWithIds.put(R.id.groups_rl, 6);
        sViewsWithIds.put(R.id.groups, 7);
        sViewsWithIds.put(R.id.pubnum_rl, 8);
        sViewsWithIds.put(R.id.pubnum, 9);
        sViewsWithIds.put(R.id.split_line, 10);
        sViewsWithIds.put(R.id.viewpager, 11);
    }

    public ContractBindImpl(DataBindingComponent bindingComponent, View root) {
        // The bindings array has 12 slots, indices 0 to 11, matching the highest id slot above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    private ContractBindImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count is 0 because nothing is observed. The indices must match the slots
        // in the id table.
        super(bindingComponent, root, 0, (RelativeLayout) bindings[0], (RelativeLayout) bindings[4]
                , (RadioButton) bindings[5], (RadioGroup) bindings[3]
                , (RadioButton) bindings[7], (RelativeLayout) bindings[6]
                , (RadioButton) bindings[9], (RelativeLayout) bindings[8]
                , (SearchView) bindings[2], (TMActionBar) bindings[1]
                , (View) bindings[10], (ViewPager) bindings[11]
        );
        // -1 marks the binding as pending until the first executeBindings runs.
        this.mDirtyFlags = -1;
        this.contactFragment.setTag(null);
        setRootTag(root);
        this.invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            this.mDirtyFlags = 1;
        }

        this.requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized(this) {
            return this.mDirtyFlags != 0;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Only clears the flag, because no view has a value bound to it.
            this.mDirtyFlags=0;
        }
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false because no observable is ever registered, so no event can need a rebind.
        return false;
    }
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns true for any id and ignores the value, because this binding keeps no variables.
        return true;
    }
}
