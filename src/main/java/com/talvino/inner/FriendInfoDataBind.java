/*
 * Holds typed references to the six views of R.layout.contract_friend_child_item, including a
 * TMRoundImageView for the head image, plus the FriendInfoVM they display. It also offers inflate
 * and bind factories for that layout. Overloads without a component argument delegate to the
 * deprecated ones using DataBindingUtil.getDefaultComponent(). The view fields are set once in the
 * constructor; the model lives in mFriendDetail and is written by the subclass's setFriendDetail.
 */
package com.talvino.inner;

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

import com.talvino.inner.view.chatView.TMRoundImageView;
import com.talvino.tm_mid_transform_lib.viewmodel.friend.FriendInfoVM;

public abstract class FriendInfoDataBind extends ViewDataBinding {
  @NonNull
  public final TextView itemChildBottomDiver;

  @NonNull
  public final ImageView itemChildDeviceTv;

  @NonNull
  public final TextView itemChildDiver;

  @NonNull
  public final TMRoundImageView itemChildHeadImg;

  @NonNull
  public final TextView itemChildNameTv;

  @NonNull
  public final TextView itemChildStatusRemarkTv;

  /**
   * Null until setFriendDetail is called, and may be set back to null.
   */
  @Bindable
  protected FriendInfoVM mFriendDetail;

  protected FriendInfoDataBind(Object _bindingComponent, View _root, int _localFieldCount,
      TextView itemChildBottomDiver, ImageView itemChildDeviceTv, TextView itemChildDiver,
      TMRoundImageView itemChildHeadImg, TextView itemChildNameTv, TextView itemChildStatusRemarkTv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemChildBottomDiver = itemChildBottomDiver;
    this.itemChildDeviceTv = itemChildDeviceTv;
    this.itemChildDiver = itemChildDiver;
    this.itemChildHeadImg = itemChildHeadImg;
    this.itemChildNameTv = itemChildNameTv;
    this.itemChildStatusRemarkTv = itemChildStatusRemarkTv;
  }

  /**
   * FriendInfoDataBindImpl stores the value, watches it for whole-object changes and schedules a
   * rebind.
   */
  public abstract void setFriendDetail(@Nullable FriendInfoVM friendDetail);

  @Nullable
  public FriendInfoVM getFriendDetail() {
    return mFriendDetail;
  }

  @NonNull
  public static FriendInfoDataBind inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FriendInfoDataBind inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout parameters and the caller adds the view
    // itself.
    return ViewDataBinding.<FriendInfoDataBind>inflateInternal(inflater, R.layout.contract_friend_child_item, root, attachToRoot, component);
  }

  @NonNull
  public static FriendInfoDataBind inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FriendInfoDataBind inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes no parent, so the root view is inflated without a parent's layout parameters and is
    // not attached anywhere.
    return ViewDataBinding.<FriendInfoDataBind>inflateInternal(inflater, R.layout.contract_friend_child_item, null, false, component);
  }

  public static FriendInfoDataBind bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FriendInfoDataBind bind(@NonNull View view, @Nullable Object component) {
    // Binds a view already inflated from contract_friend_child_item and casts the result to this
    // type.
    return (FriendInfoDataBind)bind(component, view, R.layout.contract_friend_child_item);
  }
}
