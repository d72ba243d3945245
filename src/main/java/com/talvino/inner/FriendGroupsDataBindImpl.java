/*
 * Implements the friend-group row binding by mapping the five views of the layout into slots,
 * watching the FriendGroupsVM for property changes, and writing the group name and count into
 * their text views. Setters and change callbacks only set bits in mDirtyFlags under the object
 * lock and request a rebind. executeBindings later takes and clears those bits and refreshes just
 * the views whose masks match. Bit 0x1 means the whole variable changed, 0x2 and 0x4 mean single
 * properties, and 0x8 means everything was invalidated.
 */
package com.talvino.inner;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.talvino.tm_mid_transform_lib.viewmodel.friend.FriendGroupsVM;

public class FriendGroupsDataBindImpl extends FriendGroupsDataBind {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    // Slots 3 and 4 are found by id; slots 0 to 2 are found by tag, which is why only those views
    // have their tags cleared in the constructor.
    sViewsWithIds.put(R.id.item_parent_expand_collapse_iv, 3);
    sViewsWithIds.put(R.id.item_parent_diver, 4);
  }
  @NonNull
  private final android.widget.LinearLayout rootLayout;

  public FriendGroupsDataBindImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // Five slots: 0 the root layout, 1 groupCount, 2 friendGroupName, then 3 and 4 for the two
    // id-mapped views.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }
  private FriendGroupsDataBindImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 1
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[1]
        , (android.widget.TextView) bindings[4]
        , (android.widget.ImageView) bindings[3]
        );
    this.friendGroupName.setTag(null);
    this.groupCount.setTag(null);
    this.rootLayout = (android.widget.LinearLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    // Replaces the all-ones initial field value with 0x8, which both refresh masks match, so the
    // first bind fills every view.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x8L;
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
    // Any other variable id returns false, so a caller setting variables by id learns this layout
    // does not take it.
    if (33 == variableId) {
      setFriendGroup((FriendGroupsVM) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setFriendGroup(@Nullable FriendGroupsVM FriendGroup) {
    // Registers the new model in observable slot 0, the only one, so its later property changes
    // arrive through onFieldChange.
    updateRegistration(0, FriendGroup);
    this.mFriendGroup = FriendGroup;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(33);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
        case 0 :
            return onChangeFriendGroup((FriendGroupsVM) object, fieldId);
    }
    return false;
  }
  private boolean onChangeFriendGroup(FriendGroupsVM FriendGroup, int fieldId) {
    // A change to every property is treated like a new variable (0x1); ids 89 and 35 set the
    // single bits that the flag map below names as showStatusNum and friendGroupName.
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    else if (fieldId == 89) {
      synchronized(this) {
          mDirtyFlags |= 0x2L;
      }
      return true;
    }
    else if (fieldId == 35) {
      synchronized(this) {
          mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      // Taking and clearing the flags inside the lock means changes that land during binding are
      // kept for the next pass.
      mDirtyFlags = 0;
    }
    java.lang.String friendGroupFriendGroupName = null;
    java.lang.String friendGroupShowStatusNum = null;
    com.talvino.tm_mid_transform_lib.viewmodel.friend.FriendGroupsVM friendGroup = mFriendGroup;

    if ((dirtyFlags & 0xfL) != 0) {


        // 0xb is 0x8|0x2|0x1, so a showStatusNum change alone (0x2) refreshes groupCount here,
        // while 0x2 & 0xd is 0 and the name view is left untouched.
        if ((dirtyFlags & 0xbL) != 0) {

            // With a null model both strings stay null and null is what gets passed to setText.
            if (friendGroup != null) {
              // read friendGroup.showStatusNum
              friendGroupShowStatusNum = friendGroup.getShowStatusNum();
            }
        }
        if ((dirtyFlags & 0xdL) != 0) {

            if (friendGroup != null) {
              // read friendGroup.friendGroupName
              friendGroupFriendGroupName = friendGroup.getFriendGroupName();
            }
        }
    }
    if ((dirtyFlags & 0xdL) != 0) {

      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.friendGroupName, friendGroupFriendGroupName);
    }
    if ((dirtyFlags & 0xbL) != 0) {

      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.groupCount, friendGroupShowStatusNum);
    }
  }
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): friendGroup
      flag 1 (0x2L): friendGroup.showStatusNum
      flag 2 (0x4L): friendGroup.friendGroupName
      flag 3 (0x8L): null
    flag mapping end*/
}
