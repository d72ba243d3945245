/*
 * Fills the AtSearch row binding, sending a model's display name to the name text and its avatar
 * URL to the round image. setAtSearch, or an all-properties change on the model, raises bit 0x1 of
 * the dirty flags, and invalidateAll sets bit 0x2. executeBindings clears both bits under the
 * object's lock and redraws whenever either was set.
 */
package com.talvino.inner;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.talvino.inner.util.viewmodel.AtSearchVm;

public class AtSearchBindImpl extends AtSearchBind {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // No view here is looked up by id, so all three slots come from binding tags: 0 is the root, 1
    // the image, 2 the name.
    sViewsWithIds = null;
  }

  // views
  @NonNull
  private final android.widget.LinearLayout mboundView0;

  public AtSearchBindImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent,
      @NonNull View root) {
    // The count 3 matches the slots listed above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private AtSearchBindImpl(androidx.databinding.DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // One observed local field, with the model at index 0.
    super(bindingComponent, root, 1
        , (com.talvino.inner.view.chatView.TMRoundImageView) bindings[1]
        , (android.widget.TextView) bindings[2]
        );
    this.itemHeadImg.setTag(null);
    this.itemNameTv.setTag(null);
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // This replaces pending bits instead of adding to them. Bit 0x2 lies within executeBindings'
      // mask 0x3, so the views still refresh.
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
    // Unknown ids return false and leave the model unchanged.
    if (BR.atSearch == variableId) {
      setAtSearch((com.talvino.inner.util.viewmodel.AtSearchVm) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setAtSearch(@Nullable AtSearchVm AtSearch) {
    // Moves the change listener to the new model before it is stored.
    updateRegistration(0, AtSearch);
    this.mAtSearch = AtSearch;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.atSearch);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeAtSearch((com.talvino.inner.util.viewmodel.AtSearchVm) object, fieldId);
    }
    return false;
  }

  private boolean onChangeAtSearch(AtSearchVm AtSearch, int fieldId) {
    switch (fieldId) {
      // Only an all-properties change, id 0, triggers a rebind. A single-property id such as 64
      // returns false.
      case BR._all: {
        synchronized(this) {
          mDirtyFlags |= 0x1L;
        }
        return true;
      }
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      // Clearing the flags under the lock lets a change made during this pass set a bit again and
      // schedule another pass.
      mDirtyFlags = 0;
    }
    // localize variables for thread safety
    java.lang.String atSearchDisplayName = null;
    java.lang.String atSearchAvatarUrl = null;
    com.talvino.inner.util.viewmodel.AtSearchVm atSearch = mAtSearch;

    if ((dirtyFlags & 0x3L) != 0) {



      // With a null model, both the name and the URL stay null and are still pushed to the views.
      if (atSearch != null) {
        // read atSearch.displayName()
        atSearchDisplayName = atSearch.displayName();
        // read atSearch.avatarUrl()
        atSearchAvatarUrl = atSearch.avatarUrl();
      }
    }
    if ((dirtyFlags & 0x3L) != 0) {

      // Unlike the friend-validation binding, this passes null as the first drawable argument and
      // head_1 only as the second.
      com.talvino.inner.util.ImageUtils.loadImage(this.itemHeadImg, atSearchAvatarUrl, (android.graphics.drawable.Drawable)null, androidx.appcompat.content.res.AppCompatResources.getDrawable(itemHeadImg.getContext(), R.drawable.head_1));
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.itemNameTv, atSearchDisplayName);
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): atSearch
      flag 1 (0x2L): null
  flag mapping end*/
}
