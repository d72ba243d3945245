/*
 * Implements the friend row binding by mapping the seven views of the layout and observing the
 * FriendInfoVM. On each rebind it shows the display name and signature, loads the avatar through
 * ImageUtils.loadImage, and shows or hides the device icon from the status flag. Only two dirty
 * bits exist: 0x1 for a new or wholly changed model and 0x2 for invalidateAll. The single mask 0x3
 * covers both, so any rebind rewrites all four bound views together. Changes to single model
 * properties are not tracked and do not trigger a rebind.
 */
package com.talvino.inner;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.talvino.tm_mid_transform_lib.viewmodel.friend.FriendInfoVM;

public class FriendInfoDataBindImpl extends FriendInfoDataBind {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.item_child_diver, 5);
    // Slots 5 and 6 are the two divider views found by id; slots 0 to 4 are found by tag and get
    // their tags cleared in the constructor.
    sViewsWithIds.put(R.id.item_child_bottom_diver, 6);
  }
  @NonNull
  private final android.widget.LinearLayout rootLayout;

  public FriendInfoDataBindImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // Seven slots: 0 root, 1 head image, 2 device icon, 3 name, 4 status remark, then 5 and 6 for
    // the id-mapped dividers.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }
  private FriendInfoDataBindImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 1
        , (android.widget.TextView) bindings[6]
        , (android.widget.ImageView) bindings[2]
        , (android.widget.TextView) bindings[5]
        , (com.talvino.inner.view.chatView.TMRoundImageView) bindings[1]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[4]
        );
    this.itemChildDeviceTv.setTag(null);
    this.itemChildHeadImg.setTag(null);
    this.itemChildNameTv.setTag(null);
    this.itemChildStatusRemarkTv.setTag(null);
    this.rootLayout = (android.widget.LinearLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    // Sets the flags to 0x2 so the first executeBindings runs the full 0x3 branch.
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
    if (32 == variableId) {
      setFriendDetail((FriendInfoVM) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setFriendDetail(@Nullable FriendInfoVM FriendDetail) {
    // Slot 0 is the only observable slot (localFieldCount is 1), so a new model takes over that
    // registration.
    updateRegistration(0, FriendDetail);
    this.mFriendDetail = FriendDetail;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(32);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
        case 0 :
            return onChangeFriendDetail((FriendInfoVM) object, fieldId);
    }
    return false;
  }
  private boolean onChangeFriendDetail(FriendInfoVM FriendDetail, int fieldId) {
    // Only a whole-object change (BR._all) is acted on; any other property id returns false and
    // leaves the views as they are until the model is set again or invalidateAll runs.
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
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
      // Flags are copied and cleared under the lock so a change arriving during binding schedules
      // another pass.
      mDirtyFlags = 0;
    }
    java.lang.String friendDetailSignature = null;
    java.lang.String friendDetailAvatarUrl = null;
    android.graphics.drawable.Drawable androidxAppcompatResourcesGetDrawableItemChildHeadImgContextR2Drawable_head_1 = null;
    android.graphics.drawable.Drawable androidxAppcompatResourcesGetDrawableItemChildHeadImgContextR2Drawable_head_11 = null;
    boolean friendDetailStatus = false;
    int ImageViewAndroidVisibilityVISIBLEImageViewAndroidVisibilityGONE = 0;
    java.lang.String friendDetailDisplayName = null;
    com.talvino.tm_mid_transform_lib.viewmodel.friend.FriendInfoVM friendDetail = mFriendDetail;

    if ((dirtyFlags & 0x3L) != 0) {



                // A null model leaves all three strings null and status false, so the device icon
                // becomes GONE.
                if (friendDetail != null) {
                    // read friendDetail.signature
                    friendDetailSignature = friendDetail.signature();
                    // read friendDetail.avatarUrl
                    friendDetailAvatarUrl = friendDetail.avatarUrl();
                    // read friendDetail.displayName
                    friendDetailDisplayName = friendDetail.displayName();
                    // read friendDetail.status
                    friendDetailStatus = friendDetail.getStatus();
                }


                // read androidx.appcompat.content.res.AppCompatResources.getDrawable(itemChildHeadImg.getContext(), R.drawable.head_1)
                androidxAppcompatResourcesGetDrawableItemChildHeadImgContextR2Drawable_head_1 = androidx.appcompat.content.res.AppCompatResources.getDrawable(itemChildHeadImg.getContext(), R.drawable.head_1);
                // read androidx.appcompat.content.res.AppCompatResources.getDrawable(itemChildHeadImg.getContext(), R.drawable.head_1)
                androidxAppcompatResourcesGetDrawableItemChildHeadImgContextR2Drawable_head_11 = androidx.appcompat.content.res.AppCompatResources.getDrawable(itemChildHeadImg.getContext(), R.drawable.head_1);
            if((dirtyFlags & 0x3L) != 0) {
                if(friendDetailStatus) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }


                // read friendDetail.status ? android.view.View.VISIBLE : android.view.View.GONE
                ImageViewAndroidVisibilityVISIBLEImageViewAndroidVisibilityGONE = ((friendDetailStatus) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
    }
    if ((dirtyFlags & 0x3L) != 0) {

      this.itemChildDeviceTv.setVisibility(ImageViewAndroidVisibilityVISIBLEImageViewAndroidVisibilityGONE);
      // The avatar URL may be null here; the two head_1 drawables are handed to
      // ImageUtils.loadImage together with it.
      com.talvino.inner.util.ImageUtils.loadImage(this.itemChildHeadImg, friendDetailAvatarUrl, androidxAppcompatResourcesGetDrawableItemChildHeadImgContextR2Drawable_head_1, androidxAppcompatResourcesGetDrawableItemChildHeadImgContextR2Drawable_head_11);
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.itemChildNameTv, friendDetailDisplayName);
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.itemChildStatusRemarkTv, friendDetailSignature);
    }
  }
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): friendDetail
      flag 1 (0x2L): null
    flag mapping end*/
}
