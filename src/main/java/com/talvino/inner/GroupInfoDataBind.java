/*
 * Declares the typed binding for the contract_group_child_item layout. It holds the four views
 * that show a group's name, avatar and signature and a notify-shield icon, plus the GroupInfoVM
 * they display, and offers static inflate and bind factories. The inflate overloads without a
 * component pass DataBindingUtil.getDefaultComponent() to the ones that take one, and those create
 * the concrete binding through ViewDataBinding.inflateInternal. bind does the same for a view that
 * is already inflated. Setting the view model and refreshing the views are left to the subclass.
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
import com.talvino.tm_mid_transform_lib.viewmodel.group.GroupInfoVM;

public abstract class GroupInfoDataBind extends ViewDataBinding {
  @NonNull
  public final TextView GroupName;

  @NonNull
  public final TMRoundImageView avatar;

  @NonNull
  public final TextView groupSignature;

  @NonNull
  public final ImageView notifyShield;

  /**
   * Holds the model last passed to setGroupInfo; only the subclass setter writes it, and
   * getGroupInfo returns it as is, null included.
   */
  @Bindable
  protected GroupInfoVM mGroupInfo;

  /**
   * _localFieldCount is the number of observable slots the base class tracks; the concrete
   * subclass passes 1, a single slot for the view model.
   */
  protected GroupInfoDataBind(Object _bindingComponent, View _root, int _localFieldCount,
      TextView GroupName, TMRoundImageView avatar, TextView groupSignature,
      ImageView notifyShield) {
    super(_bindingComponent, _root, _localFieldCount);
    this.GroupName = GroupName;
    this.avatar = avatar;
    this.groupSignature = groupSignature;
    this.notifyShield = notifyShield;
  }

  public abstract void setGroupInfo(@Nullable GroupInfoVM groupInfo);

  @Nullable
  public GroupInfoVM getGroupInfo() {
    return mGroupInfo;
  }

  @NonNull
  public static GroupInfoDataBind inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static GroupInfoDataBind inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false the inflated view is not added to root, which then only supplies
    // layout parameters.
    return ViewDataBinding.<GroupInfoDataBind>inflateInternal(inflater, R.layout.contract_group_child_item, root, attachToRoot, component);
  }

  @NonNull
  public static GroupInfoDataBind inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static GroupInfoDataBind inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // No parent is given, so layout_ attributes on the layout's root element are not applied at
    // inflation.
    return ViewDataBinding.<GroupInfoDataBind>inflateInternal(inflater, R.layout.contract_group_child_item, null, false, component);
  }

  public static GroupInfoDataBind bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static GroupInfoDataBind bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the view coming from contract_group_child_item, the layout id passed to
    // the base bind.
    return (GroupInfoDataBind)bind(component, view, R.layout.contract_group_child_item);
  }
}
