/*
 * Declares the typed binding for the item_group_user layout. It holds five views for a member row
 * (avatar, its container, admin and creator icons, and the name) plus the GroupListUserVm they
 * display, and offers static inflate and bind factories. The overloads without a component pass
 * DataBindingUtil.getDefaultComponent() to the deprecated ones, which create the binding through
 * ViewDataBinding.inflateInternal or look it up with bind. The subclass implements setItemDetail
 * and keeps the views current.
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

import com.talvino.inner.util.viewmodel.GroupListUserVm;
import com.talvino.inner.view.chatView.TMRoundImageView;

public abstract class GroupItemDatabingding extends ViewDataBinding {
  @NonNull
  public final TMRoundImageView avatar;

  @NonNull
  public final RelativeLayout avatarLayout;

  @NonNull
  public final ImageView groupAdmin;

  @NonNull
  public final ImageView groupCreator;

  @NonNull
  public final TextView groupUserName;

  /**
   * Holds the model last passed to setItemDetail, returned unchanged by getItemDetail; may be
   * null.
   */
  @Bindable
  protected GroupListUserVm mItemDetail;

  /**
   * The concrete class passes 1 for _localFieldCount, a single observable slot for the item model.
   */
  protected GroupItemDatabingding(Object _bindingComponent, View _root, int _localFieldCount,
      TMRoundImageView avatar, RelativeLayout avatarLayout, ImageView groupAdmin,
      ImageView groupCreator, TextView groupUserName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.avatar = avatar;
    this.avatarLayout = avatarLayout;
    this.groupAdmin = groupAdmin;
    this.groupCreator = groupCreator;
    this.groupUserName = groupUserName;
  }

  public abstract void setItemDetail(@Nullable GroupListUserVm itemDetail);

  @Nullable
  public GroupListUserVm getItemDetail() {
    return mItemDetail;
  }

  @NonNull
  public static GroupItemDatabingding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static GroupItemDatabingding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root supplies layout parameters, and with attachToRoot true the inflated view is also added
    // to it.
    return ViewDataBinding.<GroupItemDatabingding>inflateInternal(inflater, R.layout.item_group_user, root, attachToRoot, component);
  }

  @NonNull
  public static GroupItemDatabingding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static GroupItemDatabingding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so layout_ attributes on the layout's root element are not applied at
    // inflation.
    return ViewDataBinding.<GroupItemDatabingding>inflateInternal(inflater, R.layout.item_group_user, null, false, component);
  }

  public static GroupItemDatabingding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static GroupItemDatabingding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the view coming from item_group_user, the layout id passed to the base
    // bind.
    return (GroupItemDatabingding)bind(component, view, R.layout.item_group_user);
  }
}
