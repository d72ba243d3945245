/*
 * Keeps a department-group row's name and member-count texts in step with one CreateDeptGroupVm.
 * Setting the group, or a whole-object change reported by it, records a dirty bit and requests a
 * rebind. executeBindings later takes and clears the bits under the object's lock and rewrites
 * both texts. The constructor maps five view slots from the root, passes them to the superclass
 * and schedules the first bind.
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

import com.talvino.inner.util.viewmodel.CreateDeptGroupVm;

/**
 * Binds a CreateDeptGroupVm into a department row: its name (binding_1) and member count
 * (binding_2). Bit 1 marks a new or changed group and bit 2 a full invalidation.
 */
public class CreateGroupsDataBindImpl extends CreateGroupsDataBind {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Read and written inside synchronized(this) everywhere except the constructor, so the setter,
     * the change callback and the bind pass agree on it.
     */
    private long mDirtyFlags;
    private final LinearLayout rootLayout;

    static {
        // Slot 0 is the root, slots 1 and 2 the tagged texts; the arrow and divider are found by id.
        sViewsWithIds.put(R.id.item_parent_expand_collapse_iv, 3);
        sViewsWithIds.put(R.id.item_parent_diver, 4);
    }

    public CreateGroupsDataBindImpl(DataBindingComponent bindingComponent, View root) {
        // There are five slots, indices 0 to 4: the root, the two tagged texts and the two views
        // listed in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private CreateGroupsDataBindImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed fields, and slot 0 is the group registered in
        // setCreateGroup. The divider in slot 4 goes in as a TextView and the arrow in slot 3 as
        // an ImageView, in the order the superclass takes them.
        super(bindingComponent, root, 1, (TextView) bindings[1]
                , (TextView) bindings[2]
                , (TextView) bindings[4]
                , (ImageView) bindings[3]
        );
        this.mDirtyFlags = -1;
        this.tvGroupName.setTag(null);
        this.tvGroupCount.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Replaces the all-ones start value with bit 2 and schedules the first bind, so the texts
        // are written even if no group is ever set.
        this.invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // Assigns rather than ORs a pending bit 1, which loses nothing because mask 3 in
            // executeBindings also reads bit 2.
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
        // 24 is BR.createGroup.
        if (24 == variableId) {
            this.setCreateGroup((CreateDeptGroupVm) variable);
        } else {
            variableSet = false;
        }

        return variableSet;
    }

    public void setCreateGroup(@Nullable CreateDeptGroupVm createGroup) {
        // Moves the change listener from any previous group to this one, or drops it for null.
        // Slot 0 is what onFieldChange dispatches on.
        this.updateRegistration(0, createGroup);
        this.mCreateGroup = createGroup;
        synchronized(this) {
            this.mDirtyFlags |= 1;
        }

        this.notifyPropertyChanged(24);
        super.requestRebind();
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch(localFieldId) {
            case 0:
                return this.onChangeCreateGroup((CreateDeptGroupVm) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onChangeCreateGroup(CreateDeptGroupVm createGroup, int fieldId) {
        // Only field id 0 (the whole object) triggers a rebind.
        if (fieldId == 0) {
            synchronized(this) {
                this.mDirtyFlags |= 1L;
            }
            return true;
        }
        return false;
    }

    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = this.mDirtyFlags;
            // Clearing under the lock means a change arriving mid-pass sets fresh bits and
            // schedules another pass instead of being lost.
            this.mDirtyFlags = 0L;
        }

        CreateDeptGroupVm createGroup = this.mCreateGroup;
        String groupName = null;
        String count = null;
        long changedMask = 3 & dirtyFlags;

        if (changedMask != 0L) {
            int size = 0;
            if (createGroup != null) {
                groupName = createGroup.getGroupName();
                if (createGroup.getCreateDeptFriendInfoVmList() != null) {
                    size = createGroup.getCreateDeptFriendInfoVmList().size();
                }
            }
            // With a null group or a null list, size stays 0, so the count reads "0"; a list of 5
            // entries gives "5".
            count = String.valueOf(size);
            TextViewBindingAdapter.setText(this.tvGroupName, groupName);
            TextViewBindingAdapter.setText(this.tvGroupCount, count);
        }
    }
}
