/*
 * Binds a GroupListUserVm to a selectable member row using a dirty-bit mask. setItemDetail and
 * property callbacks only set bits and request a rebind. executeBindings takes and clears the mask
 * under the lock, calls only the getters whose bits are set, and writes the avatar image, the
 * admin icon's visibility and the name text. Bits 0x1 (new model or all fields) and 0x8
 * (invalidateAll) refresh all three. Bit 0x2 refreshes only the admin icon and 0x4 only the name,
 * while the avatar has no bit of its own.
 */
package com.talvino.inner;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class GroupUserItemDatabingdingImpl extends GroupUserItemDatabingding  {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // avatar_layout and select_icon are found by id into slots 4 and 5, not by tag, so the
    // constructor leaves their tags alone and executeBindings never writes to them.
    sViewsWithIds.put(R.id.avatar_layout, 4);
    sViewsWithIds.put(R.id.select_icon, 5);
  }
  // views
  @NonNull
  private final android.widget.RelativeLayout mboundView0;

  public GroupUserItemDatabingdingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Slot 0 is the root RelativeLayout, slots 1 to 3 the avatar, admin icon and name, and slots 4
    // and 5 the id-resolved views.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }
  private GroupUserItemDatabingdingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 1
        , (com.talvino.inner.view.chatView.TMRoundImageView) bindings[1]
        , (android.widget.RelativeLayout) bindings[4]
        , (android.widget.ImageView) bindings[2]
        , (android.widget.TextView) bindings[3]
        , (android.widget.ImageView) bindings[5]
        );
    this.avatar.setTag(null);
    this.groupAdmin.setTag(null);
    this.itemNameTv.setTag(null);
    this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    // The first full bind hides the admin icon and sets null text until a model is set.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x8 is in every read mask, so one pass refreshes every bound view; pending bits are
        // replaced.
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
        // Only id 63 is accepted; other ids return false, and a wrong type for 63 fails the cast
        // with ClassCastException.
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
    // Registers the model in local slot 0, the only slot onFieldChange handles.
    updateRegistration(0, ItemDetail);
    this.mItemDetail = ItemDetail;
    synchronized(this) {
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
   * fieldId 50 sets 0x2 and 51 sets 0x4; any other property change returns false and schedules
   * nothing, and the value avatarUrl() returns is reread only on 0x1 or 0x8.
   */
  private boolean onChangeItemDetail(com.talvino.inner.util.viewmodel.GroupListUserVm ItemDetail, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    else if (fieldId == 50) {
      synchronized(this) {
          mDirtyFlags |= 0x2L;
      }
      return true;
    }
    else if (fieldId == 51) {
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
      // Clearing under the lock keeps changes that arrive during this pass for the next one.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    int visibilityGroupAdminGroupListItemManager0 = 0;
    java.lang.String itemDetailGroupListItemName = null;
    com.talvino.inner.util.viewmodel.GroupListUserVm itemDetail = mItemDetail;
    boolean itemDetailGroupListItemManager = false;
    java.lang.String itemDetailAvatarUrl = null;

    if ((dirtyFlags & 0xfL) != 0) {

        // Example: fieldId 51 leaves dirtyFlags at 0x4; 0x4 & 0xb is zero, so this block is
        // skipped, but 0x4 & 0xd is not, so only the name is reread and set.
        if ((dirtyFlags & 0xbL) != 0) {

                if (itemDetail != null) {
                    // read itemDetail.groupListItemManager
                    itemDetailGroupListItemManager = itemDetail.getGroupListItemManager();
                }
            if((dirtyFlags & 0xbL) != 0) {
                if(itemDetailGroupListItemManager) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }


            // read (itemDetail.groupListItemManager) ? (View.VISIBLE) : (View.GONE)
            visibilityGroupAdminGroupListItemManager0 = ((itemDetailGroupListItemManager) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0xdL) != 0) {

                if (itemDetail != null) {
                    // read itemDetail.groupListItemName
                    itemDetailGroupListItemName = itemDetail.getGroupListItemName();
                }
        }
        // Mask 0x9 has no property bit, so the avatar reloads only for a new model, an all-fields
        // change or invalidateAll.
        if ((dirtyFlags & 0x9L) != 0) {

                if (itemDetail != null) {
                    // read itemDetail.avatarUrl
                    itemDetailAvatarUrl = itemDetail.avatarUrl();
                }
        }
    }
    // batch finished
    if ((dirtyFlags & 0x9L) != 0) {

        // head_1 is passed as both the third and fourth drawable; the url is null when no model is
        // set.
        com.talvino.inner.util.ImageUtils.loadImage(this.avatar, itemDetailAvatarUrl, androidx.appcompat.content.res.AppCompatResources.getDrawable(this.avatar.getContext(), R.drawable.head_1), androidx.appcompat.content.res.AppCompatResources.getDrawable(this.avatar.getContext(), R.drawable.head_1));
    }
    if ((dirtyFlags & 0xbL) != 0) {

        this.groupAdmin.setVisibility(visibilityGroupAdminGroupListItemManager0);
    }
    if ((dirtyFlags & 0xdL) != 0) {

        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.itemNameTv, itemDetailGroupListItemName);
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): itemDetail.all
      flag 1 (0x2L): itemDetail.groupListItemManager
      flag 2 (0x4L): itemDetail.groupListItemName
      flag 3 (0x8L): null
      flag 4 (0x10L): !itemDetail.groupListItemManager
      flag 5 (0x20L): itemDetail.groupListItemManager
    flag mapping end*/
}
