package com.zennoza.library_camera.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zennoza.library_camera.BR;
import com.zennoza.library_camera.R;

/**
 * Concrete binding for the video preview layout. sViewsWithIds places the player, close button and
 * completion text in slots 1 to 3. mapBindings fills a 4-slot array whose slot 0 is the root
 * ConstraintLayout. As in the camera binding, the dirty flags are set and cleared, but
 * executeBindings applies nothing to the views.
 */
public class FragmentVideoPreviewBindingImpl extends FragmentVideoPreviewBinding  {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.pv_vide_play, 1);
    sViewsWithIds.put(R.id.iv_preview_close, 2);
    sViewsWithIds.put(R.id.complete_tv, 3);
  }
  // views
  @NonNull
  private final ConstraintLayout mboundView0;

  public FragmentVideoPreviewBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Four slots: the root at index 0 and the three mapped views at indexes 1 to 3.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }
  private FragmentVideoPreviewBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[3]
        , (android.widget.ImageView) bindings[2]
        , (com.zennoza.library_video.view.SampleNoSeekPreVideo) bindings[1]
        );
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Sets bit 1 and requests a rebind. The executeBindings that follows only resets
        // mDirtyFlags to 0, after which hasPendingBindings returns false.
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Only BR.viewModel (97) is accepted. A variable that is not a CameraCacheModel fails the cast
    // with ClassCastException, and other ids return false.
    if (BR.viewModel == variableId) {
      setViewModel((com.zennoza.library_camera.viewmodel.CameraCacheModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable com.zennoza.library_camera.viewmodel.CameraCacheModel ViewModel) {
    // Stores the model without marking anything dirty, so no rebind follows from this call.
    this.mViewModel = ViewModel;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
