/*
 * Holds typed references to the views of R.layout.contract_friend_item and the FriendGroupsVM
 * variable they display, and creates bindings for that layout. Each inflate or bind overload
 * without a component argument forwards to its deprecated twin with
 * DataBindingUtil.getDefaultComponent(). That twin hands the work to
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind with the layout id. The view fields are
 * filled once in the constructor and never change, while the variable lives in mFriendGroup and is
 * written by the abstract setter a subclass supplies.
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

import com.talvino.tm_mid_transform_lib.viewmodel.friend.FriendGroupsVM;

public abstract class FriendGroupsDataBind extends ViewDataBinding {
  @NonNull
  public final TextView friendGroupName;

  @NonNull
  public final TextView groupCount;

  @NonNull
  public final TextView itemParentDiver;

  @NonNull
  public final ImageView itemParentExpandCollapseIv;

  /**
   * Written only through setFriendGroup and may be null, in which case getFriendGroup returns
   * null.
   */
  @Bindable
  protected FriendGroupsVM mFriendGroup;

  protected FriendGroupsDataBind(Object _bindingComponent, View _root, int _localFieldCount,
      TextView friendGroupName, TextView groupCount, TextView itemParentDiver,
      ImageView itemParentExpandCollapseIv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.friendGroupName = friendGroupName;
    this.groupCount = groupCount;
    this.itemParentDiver = itemParentDiver;
    this.itemParentExpandCollapseIv = itemParentExpandCollapseIv;
  }

  /**
   * FriendGroupsDataBindImpl stores the value in mFriendGroup, observes it and schedules a rebind
   * so the text views pick it up.
   */
  public abstract void setFriendGroup(@Nullable FriendGroupsVM friendGroup);

  @Nullable
  public FriendGroupsVM getFriendGroup() {
    return mFriendGroup;
  }

  @NonNull
  public static FriendGroupsDataBind inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FriendGroupsDataBind inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FriendGroupsDataBind>inflateInternal(inflater, R.layout.contract_friend_item, root, attachToRoot, component);
  }

  @NonNull
  public static FriendGroupsDataBind inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FriendGroupsDataBind inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller decides where the returned root
    // view goes.
    return ViewDataBinding.<FriendGroupsDataBind>inflateInternal(inflater, R.layout.contract_friend_item, null, false, component);
  }

  public static FriendGroupsDataBind bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FriendGroupsDataBind bind(@NonNull View view, @Nullable Object component) {
    // Binds a view already inflated from contract_friend_item and casts the result to this type.
    return (FriendGroupsDataBind)bind(component, view, R.layout.contract_friend_item);
  }
}
