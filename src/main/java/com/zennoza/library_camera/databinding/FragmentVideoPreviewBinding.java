package com.zennoza.library_camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zennoza.library_camera.R;
import com.zennoza.library_camera.viewmodel.CameraCacheModel;
import com.zennoza.library_video.view.SampleNoSeekPreVideo;

/**
 * Base binding for the video preview layout, exposing a close button, a completion text view, a
 * SampleNoSeekPreVideo player and a CameraCacheModel variable. Every inflate and bind overload
 * resolves to R.layout.fragment_video_preview through ViewDataBinding. The mapper then supplies
 * FragmentVideoPreviewBindingImpl as the instance that is returned.
 */
public abstract class FragmentVideoPreviewBinding extends ViewDataBinding {
  @NonNull
  public final TextView completeTv;

  @NonNull
  public final ImageView ivPreviewClose;

  @NonNull
  public final SampleNoSeekPreVideo pvVidePlay;

  /**
   * Null until the subclass's setViewModel stores a model, and getViewModel returns that field
   * directly.
   */
  @Bindable
  protected CameraCacheModel mViewModel;

  /**
   * The three view arguments come from bindings slots 3, 2 and 1 in the subclass, in that order:
   * completeTv, ivPreviewClose, pvVidePlay.
   */
  protected FragmentVideoPreviewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView completeTv, ImageView ivPreviewClose, SampleNoSeekPreVideo pvVidePlay) {
    super(_bindingComponent, _root, _localFieldCount);
    this.completeTv = completeTv;
    this.ivPreviewClose = ivPreviewClose;
    this.pvVidePlay = pvVidePlay;
  }

  public abstract void setViewModel(@Nullable CameraCacheModel viewModel);

  @Nullable
  public CameraCacheModel getViewModel() {
    return mViewModel;
  }

  /**
   * root may be null. With attachToRoot true, the inflated view is added to root.
   */
  @NonNull
  public static FragmentVideoPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentVideoPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentVideoPreviewBinding>inflateInternal(inflater, R.layout.fragment_video_preview, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentVideoPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentVideoPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes no parent, so the caller must attach the returned root and give it layout parameters.
    return ViewDataBinding.<FragmentVideoPreviewBinding>inflateInternal(inflater, R.layout.fragment_video_preview, null, false, component);
  }

  @NonNull
  public static FragmentVideoPreviewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentVideoPreviewBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only for a view inflated from fragment_video_preview. Any other tagged layout
    // makes the mapper throw or return something that does not match.
    return (FragmentVideoPreviewBinding)bind(component, view, R.layout.fragment_video_preview);
  }
}
