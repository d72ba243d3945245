/*
 * Keeps the avatar, the name and a status indicator image in step with a SelectUserVM. Setting the
 * model, or a whole-object change notification from it, ORs bit 0x1 into mDirtyFlags and asks for
 * a rebind. executeBindings later snapshots and clears those flags under the object lock and, if
 * the model bit or the full-rebind bit is set, reads status, display name and avatar URL and
 * pushes them into the views. The constructor finds the views by index, clears their tags and
 * calls invalidateAll so the first pass binds.
 */
package com.talvino.inner;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.talvino.inner.util.ImageUtils;

public class SelectUserDatabingdingImpl extends SelectUserDatabingding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // avatar_layout has an id but no expression, so it is placed at index 4 of the bindings array;
    // the views driven by the model fill indices 0 to 3.
    sViewsWithIds.put(R.id.avatar_layout, 4);
  }

  @NonNull
  private final android.widget.RelativeLayout mboundView0;

  @NonNull
  private final android.widget.ImageView mboundView3;

  public SelectUserDatabingdingImpl(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // 5 is the size of the bindings array: indices 0 to 4, one per view used below.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }
  private SelectUserDatabingdingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 1 observable slot: slot 0 holds the view model registered in setSelectUserDetail.
    super(bindingComponent, root, 1
        , (com.talvino.inner.view.chatView.TMRoundImageView) bindings[1]
        , (android.widget.RelativeLayout) bindings[4]
        , (android.widget.TextView) bindings[2]
        );
    this.avatar.setTag(null);
    this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView3 = (android.widget.ImageView) bindings[3];
    this.mboundView3.setTag(null);
    this.selectUserName.setTag(null);
    // Associates this binding with the root view so later lookups by view return this instance.
    setRootTag(root);
    // Leaves only the full-rebind bit, so the first pass runs even if no model is ever set: status
    // false gives a GONE indicator, and name and URL are null.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assignment, not OR: pending bits are replaced by 0x2, which the 0x3 mask in
        // executeBindings still matches.
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // Any bit counts, including the all-ones starting value before the constructor calls
        // invalidateAll.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Only the id that setSelectUserDetail reports to notifyPropertyChanged is accepted; any other
    // id returns false. The cast throws ClassCastException for a non-null object of another type.
    if (82 == variableId) {
      setSelectUserDetail((com.talvino.inner.util.viewmodel.SelectUserVM) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setSelectUserDetail(@Nullable com.talvino.inner.util.viewmodel.SelectUserVM SelectUserDetail) {
    // Moves slot 0's listener to the new model so its change notifications reach onFieldChange.
    updateRegistration(0, SelectUserDetail);
    this.mSelectUserDetail = SelectUserDetail;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    // Tells listeners on this binding, which is itself observable, that the variable changed.
    notifyPropertyChanged(82);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeSelectUserDetail((com.talvino.inner.util.viewmodel.SelectUserVM) object, fieldId);
    }
    return false;
  }
  private boolean onChangeSelectUserDetail(com.talvino.inner.util.viewmodel.SelectUserVM SelectUserDetail, int fieldId) {
    // Only a whole-object change (BR._all) marks the views dirty; a notification naming a single
    // property returns false, so no rebind follows.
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
      // Copy and clear happen in one lock so a change arriving during binding sets fresh bits and
      // schedules another pass instead of being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    com.talvino.inner.util.viewmodel.SelectUserVM selectUserDetail = mSelectUserDetail;
    java.lang.String selectUserDetailAvatarUrlName = null;
    java.lang.String selectUserDetailDisPlayName = null;
    boolean selectUserDetailStatus = false;

    // 0x3 covers both the model bit and the full-rebind bit; either one refreshes all three views
    // together.
    if ((dirtyFlags & 0x3L) != 0) {



        if (selectUserDetail != null) {
          // read selectUserDetail.status
          selectUserDetailStatus = selectUserDetail.getStatus();
          // read selectUserDetail.disPlayName()
          selectUserDetailDisPlayName = selectUserDetail.disPlayName();
          // read selectUserDetail.avatarUrl()
          selectUserDetailAvatarUrlName = selectUserDetail.avatarUrl();
        }
      if ((dirtyFlags & 0x3L) != 0) {
        if (selectUserDetailStatus) {
            dirtyFlags |= 0x8L;
        }
        else {
            dirtyFlags |= 0x4L;
        }
      }
    }

    int mboundView3VisibilitymBoundView3AndroidViewViewVISIBLEMboundView3AndroidViewViewGONE = 0;

    // Example: status true gives VISIBLE for the indicator image; false gives GONE, which also
    // frees its space in the layout.
    if ((dirtyFlags & 0x3L) != 0) {

        // read selectUserDetail.status ? View.VISIBLE : View.GONE
        mboundView3VisibilitymBoundView3AndroidViewViewVISIBLEMboundView3AndroidViewViewGONE = ((selectUserDetailStatus) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
    }
    if ((dirtyFlags & 0x3L) != 0) {

        // Both drawable arguments are head_1, resolved from the avatar's context on every pass;
        // the call runs even when the URL is null.
        ImageUtils.loadImage(this.avatar, selectUserDetailAvatarUrlName, androidx.appcompat.content.res.AppCompatResources.getDrawable(avatar.getContext(), R.drawable.head_1), androidx.appcompat.content.res.AppCompatResources.getDrawable(avatar.getContext(), R.drawable.head_1));
        this.mboundView3.setVisibility(mboundView3VisibilitymBoundView3AndroidViewViewVISIBLEMboundView3AndroidViewViewGONE);
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.selectUserName, selectUserDetailDisPlayName);
    }
  }
  // dirty flag: 0x1L view model changed, 0x2L rebind everything
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
