/*
 * Holds typed references to the eleven views of R.layout.groupfile_item_layout, among them a
 * SwipeMenuLayout and a delete text view, plus the GroupFileInfoVM they display. It also provides
 * inflate and bind factories for that layout. Overloads without a component argument pass
 * DataBindingUtil.getDefaultComponent() to their deprecated twins, which call
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind with the layout id. The view fields are
 * assigned once in the constructor, in parameter order; the model is kept in mGroupFileInfoVm and
 * written by the subclass's setter.
 */
package com.talvino.inner;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.talvino.inner.util.viewmodel.GroupFileInfoVM;
import com.talvino.inner.view.chatView.SwipeMenuLayout;

public abstract class GroupFileInfoBinding extends ViewDataBinding {
  @NonNull
  public final TextView fileName;

  @NonNull
  public final TextView fileSize;

  @NonNull
  public final TextView fileStatus;

  @NonNull
  public final TextView fileTime;

  @NonNull
  public final ImageView fileTypeImg;

  @NonNull
  public final TextView fileUser;

  @NonNull
  public final TextView itemChatBottomDiver;

  @NonNull
  public final RelativeLayout rvGroupFile;

  /**
   * GroupFileInfoBindingImpl passes the model's isCanDelete to this view's setSwipeEnable.
   */
  @NonNull
  public final SwipeMenuLayout slGroupFileParent;

  @NonNull
  public final RelativeLayout statusId;

  @NonNull
  public final TextView tvGroupFileDelete;

  /**
   * Null until setGroupFileInfoVm runs; getGroupFileInfoVm returns it as is.
   */
  @Bindable
  protected GroupFileInfoVM mGroupFileInfoVm;

  protected GroupFileInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView fileName, TextView fileSize, TextView fileStatus, TextView fileTime,
      ImageView fileTypeImg, TextView fileUser, TextView itemChatBottomDiver,
      RelativeLayout rvGroupFile, SwipeMenuLayout slGroupFileParent, RelativeLayout statusId,
      TextView tvGroupFileDelete) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fileName = fileName;
    this.fileSize = fileSize;
    this.fileStatus = fileStatus;
    this.fileTime = fileTime;
    this.fileTypeImg = fileTypeImg;
    this.fileUser = fileUser;
    this.itemChatBottomDiver = itemChatBottomDiver;
    this.rvGroupFile = rvGroupFile;
    this.slGroupFileParent = slGroupFileParent;
    this.statusId = statusId;
    this.tvGroupFileDelete = tvGroupFileDelete;
  }

  /**
   * GroupFileInfoBindingImpl stores the model, observes it and schedules a rebind.
   */
  public abstract void setGroupFileInfoVm(@Nullable GroupFileInfoVM groupFileInfoVm);

  @Nullable
  public GroupFileInfoVM getGroupFileInfoVm() {
    return mGroupFileInfoVm;
  }

  @NonNull
  public static GroupFileInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static GroupFileInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<GroupFileInfoBinding>inflateInternal(inflater, R.layout.groupfile_item_layout, root, attachToRoot, component);
  }

  @NonNull
  public static GroupFileInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static GroupFileInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attaching, so the caller places the returned root view.
    return ViewDataBinding.<GroupFileInfoBinding>inflateInternal(inflater, R.layout.groupfile_item_layout, null, false, component);
  }

  public static GroupFileInfoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static GroupFileInfoBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds a view already inflated from groupfile_item_layout and casts the result to this type.
    return (GroupFileInfoBinding)bind(component, view, R.layout.groupfile_item_layout);
  }
}
