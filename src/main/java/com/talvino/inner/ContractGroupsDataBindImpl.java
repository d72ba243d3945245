/*
 * Concrete binding for a contact-group row that shows a GroupDivideVM's name and count. It
 * observes the view model as local field 0. Setting a new model or receiving a whole-object change
 * sets dirty bit 1, and invalidateAll sets bit 2. executeBindings snapshots and clears the flags
 * under a lock, then writes both texts when either bit is set.
 */
package com.talvino.inner;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.talvino.tm_mid_transform_lib.viewmodel.group.GroupDivideVM;

public class ContractGroupsDataBindImpl extends ContractGroupsDataBind {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private long mDirtyFlags;
    private final LinearLayout rootLayout;

    static {
        // Only the icon (slot 3) and the divider (slot 4) are found by id. Slots 1 and 2 come from
        // binding tags, and the root LinearLayout is slot 0.
        sViewsWithIds.put(R.id.item_parent_expand_collapse_iv, 3);
        sViewsWithIds.put(R.id.item_parent_diver, 4);
    }

    public ContractGroupsDataBindImpl(DataBindingComponent bindingComponent, View root) {
        // 5 is the array size, so slots 0 to 4 exist.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private ContractGroupsDataBindImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count is 1, for the observed view model. The slots passed here must
        // match what mapBindings filled.
        super(bindingComponent, root, 1, (TextView) bindings[2]
                , (TextView) bindings[1]
                , (TextView) bindings[4]
                , (ImageView) bindings[3]
        );
        // -1 marks the binding as pending until its first pass.
        this.mDirtyFlags = -1;
        this.friendGroupName.setTag(null);
        // Clears the tags that mapBindings used, so the views' tags are free for other code.
        this.groupFriendsCount.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        this.invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // Assigns 2, which drops any pending bit 1. executeBindings still rebinds because it
            // tests a mask of 3.
            this.mDirtyFlags = 2;
        }

        this.requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized(this) {
            return this.mDirtyFlags != 0;
        }
    }

    @Override

    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 14 matches the id passed to notifyPropertyChanged in setContractGroup. Any other id
        // returns false and changes nothing.
        if (14 == variableId) {
            this.setContractGroup((GroupDivideVM) variable);
        } else {
            variableSet = false;
        }

        return variableSet;
    }

    public void setContractGroup(@Nullable GroupDivideVM ContractGroup) {
        // Moves the change listener to the new group. Passing null only unregisters the previous
        // one.
        this.updateRegistration(0, ContractGroup);
        this.mContractGroup = ContractGroup;
        synchronized(this) {
            this.mDirtyFlags |= 1;
        }

        this.notifyPropertyChanged(14);
        // Schedules executeBindings so the texts follow the new group.
        super.requestRebind();
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        boolean changed;
        switch(localFieldId) {
            case 0:
                changed = this.onChangeContractGroup((GroupDivideVM) object, fieldId);
                return changed;
            default:
                changed = false;
                return changed;
        }
    }

    private boolean onChangeContractGroup(GroupDivideVM ContractGroup, int fieldId) {
        boolean changed;

        switch(fieldId) {
            // Only fieldId 0, the all-properties id from notifyChange, marks the row dirty.
            // Single-property changes return false.
            case 0:
                synchronized(this) {
                    this.mDirtyFlags |= 1L;
                }

                changed = true;
                return changed;
            default:
                changed = false;
                return changed;
        }
    }

    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // Reading and clearing under one lock means a change during binding sets new bits and
            // causes another pass.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        GroupDivideVM contractGroup = this.mContractGroup;
        int groupCount = 0;
        String divideName = null;
        // 3 masks bits 1 and 2. For example, flags of 1 after setContractGroup give a non-zero
        // mask, so both texts are rewritten.
        long changedMask = 3 & dirtyFlags;

        String s = null;
        if (changedMask != 0L) {
            // With a null group, groupCount stays 0 and divideName stays null, so the count view
            // shows "0".
            if (contractGroup != null) {
                groupCount = contractGroup.groupCount();
                divideName = contractGroup.divideName();
            }
            // The count is converted to text for the adapter, so 12 becomes "12".
            s = String.valueOf(groupCount);
        }

        // Without bit 1 or 2, the views keep their previous text.
        if (changedMask != 0L) {
            TextViewBindingAdapter.setText(this.friendGroupName, divideName);
            TextViewBindingAdapter.setText(this.groupFriendsCount, s);
        }

    }
}
