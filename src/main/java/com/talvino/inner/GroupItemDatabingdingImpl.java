/*
 * Keeps a group member row in step with a GroupListUserVm through a dirty-bit mask. setItemDetail
 * and property callbacks set bits and request a rebind. executeBindings then takes and clears the
 * mask under the lock, calls only the getters whose bits are set, and writes the results to the
 * avatar image, the admin and creator icons' visibility and the name text. Bits 0x1 (new model or
 * all fields) and 0x20 (invalidateAll) refresh everything. Bits 0x2, 0x4, 0x8 and 0x10 refresh
 * only the avatar, creator icon, admin icon or name.
 */
package com.talvino.inner;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class GroupItemDatabingdingImpl extends GroupItemDatabingding  {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // avatar_layout is resolved by its id into slot 5 rather than by tag, which is why the
    // constructor does not clear its tag.
    sViewsWithIds.put(R.id.avatar_layout, 5);
  }
  // views
  @NonNull
  private final android.widget.RelativeLayout mboundView0;

  public GroupItemDatabingdingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Six slots: 0 is the root RelativeLayout, 1 to 4 are the avatar, creator icon, admin icon and
    // name, and 5 is avatar_layout, matching the casts below.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }
  private GroupItemDatabingdingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 1
        , (com.talvino.inner.view.chatView.TMRoundImageView) bindings[1]
        , (android.widget.RelativeLayout) bindings[5]
        , (android.widget.ImageView) bindings[3]
        , (android.widget.ImageView) bindings[2]
        , (android.widget.TextView) bindings[4]
        );
    this.avatar.setTag(null);
    this.groupAdmin.setTag(null);
    this.groupCreator.setTag(null);
    this.groupUserName.setTag(null);
    this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Starts with a full bind, so before any model is set the admin and creator icons are GONE and
    // the name gets null text.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x20 is part of every read mask, so this alone makes the next executeBindings refresh
        // all four bound views; any pending bits are replaced.
        mDirtyFlags = 0x20L;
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
        // Only id 63 is handled and other ids return false; a value of another type for id 63
        // fails the cast with ClassCastException.
        if (63 == variableId) {
            setItemDetail((com.talvino.inner.util.viewmodel.GroupListUserVm) variable);
        }
        else {
            variableSet = false;
        }
    return variableSet;
  }

  @Override
  public void setItemDetail(@Nullable com.talvino.inner.util.viewmodel.GroupListUserVm ItemDetail) {
    // Registers the new model under local slot 0, so its property changes come back through
    // onFieldChange with localFieldId 0.
    updateRegistration(0, ItemDetail);
    this.mItemDetail = ItemDetail;
    synchronized(this) {
        // 0x1 is in every read mask, so swapping the model rereads all values.
        mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(63);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
        case 0 :
            return onChangeItemDetail((com.talvino.inner.util.viewmodel.GroupListUserVm) object, fieldId);
    }
    return false;
  }
  /**
   * Each known fieldId sets one bit that only one read mask holds: 49 sets 0x2 (avatar), 48 sets
   * 0x4 (creator), 50 sets 0x8 (admin) and 51 sets 0x10 (name). True asks the base class to
   * rebind; unknown ids return false.
   */
  private boolean onChangeItemDetail(com.talvino.inner.util.viewmodel.GroupListUserVm ItemDetail, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    else if (fieldId == 49) {
      synchronized(this) {
          mDirtyFlags |= 0x2L;
      }
      return true;
    }
    else if (fieldId == 48) {
      synchronized(this) {
          mDirtyFlags |= 0x4L;
      }
      return true;
    }
    else if (fieldId == 50) {
      synchronized(this) {
          mDirtyFlags |= 0x8L;
      }
      return true;
    }
    else if (fieldId == 51) {
      synchronized(this) {
          mDirtyFlags |= 0x10L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Taking and clearing under the lock lets changes that arrive mid-bind set bits for another
      // pass instead of being dropped.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.String itemDetailGroupListItemName = null;
    int visibilityGroupCreatorGroupListItemCreator0 = 0;
    int visibilityGroupAdminGroupListItemManager0 = 0;
    com.talvino.inner.util.viewmodel.GroupListUserVm itemDetail = mItemDetail;
    java.lang.String itemDetailGroupListItemIcon = null;
    boolean itemDetailGroupListItemManager = false;
    boolean itemDetailGroupListItemCreator = false;

    // 0x3f covers every read mask, so when none of its bits is set no getter runs.
    if ((dirtyFlags & 0x3fL) != 0) {


        // Example: fieldId 50 leaves dirtyFlags at 0x8; 0x8 & 0x29 is nonzero, so only the manager
        // flag is read and groupAdmin's visibility set, while the avatar, creator and name blocks
        // are skipped.
        if ((dirtyFlags & 0x29L) != 0) {

                // A null model leaves the flag false, which gives View.GONE below.
                if (itemDetail != null) {
                    // read itemDetail.groupListItemManager
                    itemDetailGroupListItemManager = itemDetail.getGroupListItemManager();
                }
            if((dirtyFlags & 0x29L) != 0) {
                if(itemDetailGroupListItemManager) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
            }
                // read (itemDetail.groupListItemManager) ? (View.VISIBLE) : (View.GONE)
                visibilityGroupAdminGroupListItemManager0 = ((itemDetailGroupListItemManager) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0x23L) != 0) {


                if (itemDetail != null) {
                    // read itemDetail.groupListItemIcon
                    itemDetailGroupListItemIcon = itemDetail.getGroupListItemIcon();
                }
        }
        if ((dirtyFlags & 0x31L) != 0) {


                if (itemDetail != null) {
                    // read itemDetail.groupListItemName
                    itemDetailGroupListItemName = itemDetail.getGroupListItemName();
                }
        }
        if ((dirtyFlags & 0x25L) != 0) {

                if (itemDetail != null) {
                    // read itemDetail.groupListItemCreator
                    itemDetailGroupListItemCreator = itemDetail.getGroupListItemCreator();
                }
            if((dirtyFlags & 0x25L) != 0) {
                if(itemDetailGroupListItemCreator) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }
                // read (itemDetail.groupListItemCreator) ? (View.VISIBLE) : (View.GONE)
                visibilityGroupCreatorGroupListItemCreator0 = ((itemDetailGroupListItemCreator) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
    }
    // batch finished
    if ((dirtyFlags & 0x23L) != 0) {

        // The same head_1 drawable is passed as both the third and fourth arguments; the url is
        // null when no model is set.
        com.talvino.inner.util.ImageUtils.loadImage(this.avatar, itemDetailGroupListItemIcon, androidx.appcompat.content.res.AppCompatResources.getDrawable(this.avatar.getContext(), R.drawable.head_1), androidx.appcompat.content.res.AppCompatResources.getDrawable(this.avatar.getContext(), R.drawable.head_1));
    }
    if ((dirtyFlags & 0x29L) != 0) {

        this.groupAdmin.setVisibility(visibilityGroupAdminGroupListItemManager0);
    }
    if ((dirtyFlags & 0x25L) != 0) {

        this.groupCreator.setVisibility(visibilityGroupCreatorGroupListItemCreator0);
    }
    if ((dirtyFlags & 0x31L) != 0) {

        // Runs for mask 0x31: a name change, a new model, an all-fields change or invalidateAll.
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.groupUserName, itemDetailGroupListItemName);
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): itemDetail.all
      flag 1 (0x2L): itemDetail.groupListItemIcon
      flag 2 (0x4L): itemDetail.groupListItemCreator
      flag 3 (0x8L): itemDetail.groupListItemManager
      flag 4 (0x10L): itemDetail.groupListItemName
      flag 5 (0x20L): null
      flag 6 (0x40L): !itemDetail.groupListItemCreator
      flag 7 (0x80L): itemDetail.groupListItemCreator
      flag 8 (0x100L): !itemDetail.groupListItemManager
      flag 9 (0x200L): itemDetail.groupListItemManager
    flag mapping end*/
}
