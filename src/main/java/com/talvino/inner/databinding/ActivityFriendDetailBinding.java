/*
 * Holds typed references to the views of the activity_friend_detail layout and the FriendDetailVM
 * they display, for use with the Android data binding library. Callers get an instance through the
 * static inflate or bind factories, which all end in ViewDataBinding.inflateInternal or
 * ViewDataBinding.bind with the layout id. ActivityFriendDetailBindingImpl extends this class,
 * passes the mapped views to the constructor here and implements setFriendDetail. The view fields
 * are final and set once, while mFriendDetail changes each time a model is set.
 */
package com.talvino.inner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.talvino.inner.R;
import com.talvino.inner.util.viewmodel.FriendDetailVM;
import com.talvino.inner.view.HeadZoomScrollView;
import com.talvino.inner.view.chatView.TMRoundImageView;
import com.talvino.inner.view.header.TMActionBar;

/**
 * Fields follow the constructor's parameter order, and the subclass relies on that order when it
 * passes its mapped view slots positionally.
 */
public abstract class ActivityFriendDetailBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout activityGroupDetail;

  @NonNull
  public final TMRoundImageView avatar;

  @NonNull
  public final FrameLayout avatarFrame;

  @NonNull
  public final TextView deleteOrAddFriend;

  @NonNull
  public final TextView department;

  @NonNull
  public final LinearLayout detailFriend;

  @NonNull
  public final TextView email;

  @NonNull
  public final FrameLayout frame01;

  @NonNull
  public final LinearLayout groupDetail;

  @NonNull
  public final ImageView imageBg;

  /**
   * nickName and nickname are two separate views: the subclass fills nickName from
   * getNameWithUserAliasAndNo and nickname from getNameWithUserAlias, so the case of the name
   * decides which text a caller touches.
   */
  @NonNull
  public final TextView nickName;

  @NonNull
  public final TextView nickname;

  @NonNull
  public final TextView position;

  @NonNull
  public final TextView remark;

  @NonNull
  public final LinearLayout remarkLayout;

  @NonNull
  public final HeadZoomScrollView scrollViewDetail;

  @NonNull
  public final TextView sendMsg;

  @NonNull
  public final RelativeLayout setImageSrc;

  @NonNull
  public final TMActionBar sfHeader;

  @NonNull
  public final TextView signature;

  @NonNull
  public final TextView subPhone;

  /**
   * Current model, stored by the subclass setter and read by getFriendDetail; null until a model
   * is set, and it may be set back to null.
   */
  @Bindable
  protected FriendDetailVM mFriendDetail;

  /**
   * Only assigns views that were already found and does no lookup, so every argument must be the
   * matching view from the inflated layout, in this position; _localFieldCount tells the base
   * class how many observed fields it tracks, and the subclass passes 1.
   */
  protected ActivityFriendDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout activityGroupDetail, TMRoundImageView avatar, FrameLayout avatarFrame,
      TextView deleteOrAddFriend, TextView department, LinearLayout detailFriend, TextView email,
      FrameLayout frame01, LinearLayout groupDetail, ImageView imageBg, TextView nickName,
      TextView nickname, TextView position, TextView remark, LinearLayout remarkLayout,
      HeadZoomScrollView scrollViewDetail, TextView sendMsg, RelativeLayout setImageSrc,
      TMActionBar sfHeader, TextView signature, TextView subPhone) {
    super(_bindingComponent, _root, _localFieldCount);
    this.activityGroupDetail = activityGroupDetail;
    this.avatar = avatar;
    this.avatarFrame = avatarFrame;
    this.deleteOrAddFriend = deleteOrAddFriend;
    this.department = department;
    this.detailFriend = detailFriend;
    this.email = email;
    this.frame01 = frame01;
    this.groupDetail = groupDetail;
    this.imageBg = imageBg;
    this.nickName = nickName;
    this.nickname = nickname;
    this.position = position;
    this.remark = remark;
    this.remarkLayout = remarkLayout;
    this.scrollViewDetail = scrollViewDetail;
    this.sendMsg = sendMsg;
    this.setImageSrc = setImageSrc;
    this.sfHeader = sfHeader;
    this.signature = signature;
    this.subPhone = subPhone;
  }

  /**
   * Implementations store the model, register for its changes and schedule a rebind; null is
   * allowed and leaves the views showing default values on the next bind.
   */
  public abstract void setFriendDetail(@Nullable FriendDetailVM friendDetail);

  /**
   * Returns the stored reference itself, so it is null before any setFriendDetail call or after
   * null was set.
   */
  @Nullable
  public FriendDetailVM getFriendDetail() {
    return mFriendDetail;
  }

  /**
   * Uses the default binding component from DataBindingUtil; with attachToRoot true the new view
   * tree is added to root, otherwise root only supplies layout parameters.
   */
  @NonNull
  public static ActivityFriendDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityFriendDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Every inflate overload ends here with the fixed layout id, so the returned binding always
    // matches activity_friend_detail.
    return ViewDataBinding.<ActivityFriendDetailBinding>inflateInternal(inflater, R.layout.activity_friend_detail, root, attachToRoot, component);
  }

  /**
   * Inflates without a parent, the same as a null root with attachToRoot false, so the caller must
   * add getRoot() to a hierarchy itself.
   */
  @NonNull
  public static ActivityFriendDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityFriendDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityFriendDetailBinding>inflateInternal(inflater, R.layout.activity_friend_detail, null, false, component);
  }

  /**
   * Wraps a view tree that was already inflated from activity_friend_detail, using the default
   * component.
   */
  public static ActivityFriendDetailBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityFriendDetailBinding bind(@NonNull View view, @Nullable Object component) {
    // Delegates to ViewDataBinding.bind with the layout id and casts the result, so the view must
    // come from this layout for both the view mapping and the cast to hold.
    return (ActivityFriendDetailBinding)bind(component, view, R.layout.activity_friend_detail);
  }
}
