/*
 * Concrete binding for the camera video layout. sViewsWithIds assigns the six id'd views to slots
 * 1 to 6, and mapBindings fills a 7-slot array in which slot 0 is the root ConstraintLayout. The
 * private constructor casts each slot to its field type and hands the views to the base
 * constructor. Dirty flags track pending work, but executeBindings only clears them, so setting
 * the view model never writes to any view.
 */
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

public class FragmentCameraVideoBindingImpl extends FragmentCameraVideoBinding  {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    // Slot numbers must match the indexes cast in the private constructor, for example
    // cb_flashlight is slot 4 and becomes cbFlashlight.
    sViewsWithIds.put(R.id.pw_fragment_camera_video, 1);
    sViewsWithIds.put(R.id.iv_camera_switch, 2);
    sViewsWithIds.put(R.id.iv_quit, 3);
    sViewsWithIds.put(R.id.cb_flashlight, 4);
    sViewsWithIds.put(R.id.tv_hint, 5);
    sViewsWithIds.put(R.id.rb_record_btn, 6);
  }
  // views
  @NonNull
  private final ConstraintLayout mboundView0;

  public FragmentCameraVideoBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The array size of 7 is the root plus the six mapped views. A larger id'd slot would be out
    // of range for this array.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }
  private FragmentCameraVideoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.CheckBox) bindings[4]
        , (android.widget.ImageView) bindings[2]
        , (android.widget.ImageView) bindings[3]
        , (androidx.camera.view.PreviewView) bindings[1]
        , (com.zennoza.library_camera.view.RecordButton) bindings[6]
        , (android.widget.TextView) bindings[5]
        );
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    // Clears the layout tag on the root, and setRootTag then records this binding on that view so
    // it can be looked up from the view later.
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Marks bit 1 dirty. Because this runs in the constructor after the field initializer, the
        // all-ones starting value of mDirtyFlags is replaced at once by 0x2.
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
    // Only stores the model. It sets no dirty bit and requests no rebind, because no view reads
    // from it.
    this.mViewModel = ViewModel;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Returns false because the base constructor received 0 local fields, so no observable is
    // registered and no change can mark this binding dirty.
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
