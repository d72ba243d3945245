package com.zennoza.library_camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zennoza.library_camera.R;
import com.zennoza.library_camera.view.RecordButton;
import com.zennoza.library_camera.viewmodel.CameraCacheModel;

/**
 * Base binding for the camera video layout, with six view fields and one CameraCacheModel
 * variable. The static inflate and bind methods all pass R.layout.fragment_camera_video to
 * ViewDataBinding. The data binding runtime then asks the module mapper for the concrete class,
 * which is FragmentCameraVideoBindingImpl. Callers reach the views through the public final fields
 * and attach data through setViewModel.
 */
public abstract class FragmentCameraVideoBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox cbFlashlight;

  @NonNull
  public final ImageView ivCameraSwitch;

  @NonNull
  public final ImageView ivQuit;

  @NonNull
  public final PreviewView pwFragmentCameraVideo;

  @NonNull
  public final RecordButton rbRecordBtn;

  @NonNull
  public final TextView tvHint;

  /**
   * Written only by the subclass's setViewModel, so getViewModel returns null until a model has
   * been set.
   */
  @Bindable
  protected CameraCacheModel mViewModel;

  /**
   * Each view is assigned once here from the slots the subclass resolved, and the fields then stay
   * fixed for the life of the binding.
   */
  protected FragmentCameraVideoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox cbFlashlight, ImageView ivCameraSwitch, ImageView ivQuit, PreviewView pwFragmentCameraVideo,
      RecordButton rbRecordBtn, TextView tvHint) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cbFlashlight = cbFlashlight;
    this.ivCameraSwitch = ivCameraSwitch;
    this.ivQuit = ivQuit;
    this.pwFragmentCameraVideo = pwFragmentCameraVideo;
    this.rbRecordBtn = rbRecordBtn;
    this.tvHint = tvHint;
  }

  public abstract void setViewModel(@Nullable CameraCacheModel viewModel);

  @Nullable
  public CameraCacheModel getViewModel() {
    return mViewModel;
  }

  /**
   * Uses the default binding component. With attachToRoot false, root only supplies layout
   * parameters, and the caller adds the view itself.
   */
  @NonNull
  public static FragmentCameraVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentCameraVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentCameraVideoBinding>inflateInternal(inflater, R.layout.fragment_camera_video, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentCameraVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentCameraVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and attachToRoot false, so the returned root view is not attached
    // anywhere and gets no layout parameters from a parent.
    return ViewDataBinding.<FragmentCameraVideoBinding>inflateInternal(inflater, R.layout.fragment_camera_video, null, false, component);
  }

  @NonNull
  public static FragmentCameraVideoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentCameraVideoBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated fragment_camera_video, carrying the
    // "layout/fragment_camera_video_0" tag, or the mapper throws.
    return (FragmentCameraVideoBinding)bind(component, view, R.layout.fragment_camera_video);
  }
}
