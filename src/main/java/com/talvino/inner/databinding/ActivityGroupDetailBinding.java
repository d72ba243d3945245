/*
 * Holds typed references to every view of the activity_group_detail layout, together with the
 * GroupDetailVm shown in it, for the Android data binding library. Instances come from the static
 * inflate and bind factories, all of which pass R.layout.activity_group_detail to ViewDataBinding.
 * The constructor only stores the views it is given, and a subclass supplies setGroupdetail. The
 * view fields are final and set once; mGroupdetail is the only mutable state and is read through
 * getGroupdetail.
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
import com.talvino.inner.util.viewmodel.GroupDetailVm;
import com.talvino.inner.view.HeadZoomScrollView;
import com.talvino.inner.view.SwitchButton;
import com.talvino.inner.view.chatView.TMRoundImageView;
import com.talvino.inner.view.header.TMActionBar;

/**
 * Fields are declared and assigned in name order, the same order as the constructor parameters. A
 * subclass that passes views positionally depends on that order, so adding or renaming a view
 * means updating both lists together.
 */
public abstract class ActivityGroupDetailBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout activityGroupDetail;

  @NonNull
  public final TextView addGroupTv;

  @NonNull
  public final ImageView addGroupUser;

  @NonNull
  public final TMRoundImageView avatar;

  /**
   * avatar and avatar1 to avatar3 are four distinct TMRoundImageView references; this class does
   * not decide what any of them shows.
   */
  @NonNull
  public final TMRoundImageView avatar1;

  @NonNull
  public final TMRoundImageView avatar2;

  @NonNull
  public final TMRoundImageView avatar3;

  @NonNull
  public final TextView clearGroupRecord;

  @NonNull
  public final ImageView deleteGroupUser;

  @NonNull
  public final ImageView editGroupName;

  @NonNull
  public final FrameLayout frame01;

  @NonNull
  public final LinearLayout groupDetail;

  @NonNull
  public final RelativeLayout groupFile;

  @NonNull
  public final ImageView groupFileLeft;

  @NonNull
  public final LinearLayout groupManager;

  @NonNull
  public final TextView groupName;

  @NonNull
  public final TextView groupNicknameText;

  @NonNull
  public final TextView groupNo;

  @NonNull
  public final ImageView groupOperateManageLeft;

  @NonNull
  public final RelativeLayout groupOperateManagerRel;

  @NonNull
  public final TextView groupRemark;

  @NonNull
  public final ImageView groupRemarkLeft;

  @NonNull
  public final RelativeLayout groupRemarkRel;

  @NonNull
  public final TextView groupRemarkText;

  @NonNull
  public final TextView groupSignature;

  @NonNull
  public final ImageView groupSignatureLeft;

  @NonNull
  public final RelativeLayout groupSignatureRel;

  @NonNull
  public final TextView groupSignatureText;

  @NonNull
  public final TextView groupUserCount;

  @NonNull
  public final RelativeLayout groupUserLayout;

  @NonNull
  public final ImageView groupUserLeft;

  @NonNull
  public final LinearLayout groupUserLin;

  @NonNull
  public final ImageView imageBg;

  /**
   * msgRemind and sbGroupDetailTop are the layout's two SwitchButton views; this class only holds
   * them, and any listener or checked state is set by whoever uses the fields.
   */
  @NonNull
  public final SwitchButton msgRemind;

  @NonNull
  public final RelativeLayout msgRemindRel;

  @NonNull
  public final RelativeLayout myGroupnickRel;

  @NonNull
  public final TextView nickName;

  @NonNull
  public final ImageView nickNameLeft;

  @NonNull
  public final ImageView openGroup;

  @NonNull
  public final SwitchButton sbGroupDetailTop;

  @NonNull
  public final HeadZoomScrollView scrollViewDetailGroup;

  @NonNull
  public final TextView searchGroupRecord;

  @NonNull
  public final RelativeLayout setImageSrc;

  @NonNull
  public final TMActionBar sfHeader;

  @NonNull
  public final TextView stopGroupTv;

  @Bindable
  protected GroupDetailVm mGroupdetail;

  /**
   * Assigns each argument to the field of the same name without any lookup or null check, so the
   * caller must pass the views from the inflated activity_group_detail tree in parameter order.
   * _localFieldCount goes to ViewDataBinding unchanged.
   */
  protected ActivityGroupDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout activityGroupDetail, TextView addGroupTv, ImageView addGroupUser,
      TMRoundImageView avatar, TMRoundImageView avatar1, TMRoundImageView avatar2,
      TMRoundImageView avatar3, TextView clearGroupRecord, ImageView deleteGroupUser,
      ImageView editGroupName, FrameLayout frame01, LinearLayout groupDetail,
      RelativeLayout groupFile, ImageView groupFileLeft, LinearLayout groupManager,
      TextView groupName, TextView groupNicknameText, TextView groupNo,
      ImageView groupOperateManageLeft, RelativeLayout groupOperateManagerRel, TextView groupRemark,
      ImageView groupRemarkLeft, RelativeLayout groupRemarkRel, TextView groupRemarkText,
      TextView groupSignature, ImageView groupSignatureLeft, RelativeLayout groupSignatureRel,
      TextView groupSignatureText, TextView groupUserCount, RelativeLayout groupUserLayout,
      ImageView groupUserLeft, LinearLayout groupUserLin, ImageView imageBg, SwitchButton msgRemind,
      RelativeLayout msgRemindRel, RelativeLayout myGroupnickRel, TextView nickName,
      ImageView nickNameLeft, ImageView openGroup, SwitchButton sbGroupDetailTop,
      HeadZoomScrollView scrollViewDetailGroup, TextView searchGroupRecord,
      RelativeLayout setImageSrc, TMActionBar sfHeader, TextView stopGroupTv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.activityGroupDetail = activityGroupDetail;
    this.addGroupTv = addGroupTv;
    this.addGroupUser = addGroupUser;
    this.avatar = avatar;
    this.avatar1 = avatar1;
    this.avatar2 = avatar2;
    this.avatar3 = avatar3;
    this.clearGroupRecord = clearGroupRecord;
    this.deleteGroupUser = deleteGroupUser;
    this.editGroupName = editGroupName;
    this.frame01 = frame01;
    this.groupDetail = groupDetail;
    this.groupFile = groupFile;
    this.groupFileLeft = groupFileLeft;
    this.groupManager = groupManager;
    this.groupName = groupName;
    this.groupNicknameText = groupNicknameText;
    this.groupNo = groupNo;
    this.groupOperateManageLeft = groupOperateManageLeft;
    this.groupOperateManagerRel = groupOperateManagerRel;
    this.groupRemark = groupRemark;
    this.groupRemarkLeft = groupRemarkLeft;
    this.groupRemarkRel = groupRemarkRel;
    this.groupRemarkText = groupRemarkText;
    this.groupSignature = groupSignature;
    this.groupSignatureLeft = groupSignatureLeft;
    this.groupSignatureRel = groupSignatureRel;
    this.groupSignatureText = groupSignatureText;
    this.groupUserCount = groupUserCount;
    this.groupUserLayout = groupUserLayout;
    this.groupUserLeft = groupUserLeft;
    this.groupUserLin = groupUserLin;
    this.imageBg = imageBg;
    this.msgRemind = msgRemind;
    this.msgRemindRel = msgRemindRel;
    this.myGroupnickRel = myGroupnickRel;
    this.nickName = nickName;
    this.nickNameLeft = nickNameLeft;
    this.openGroup = openGroup;
    this.sbGroupDetailTop = sbGroupDetailTop;
    this.scrollViewDetailGroup = scrollViewDetailGroup;
    this.searchGroupRecord = searchGroupRecord;
    this.setImageSrc = setImageSrc;
    this.sfHeader = sfHeader;
    this.stopGroupTv = stopGroupTv;
  }

  /**
   * Implementations receive the model that the layout's expressions read; the annotation allows
   * null.
   */
  public abstract void setGroupdetail(@Nullable GroupDetailVm groupdetail);

  /**
   * Returns the stored reference itself, so the caller works on the same object the binding holds,
   * or gets null if none is set.
   */
  @Nullable
  public GroupDetailVm getGroupdetail() {
    return mGroupdetail;
  }

  /**
   * Uses the default component from DataBindingUtil; attachToRoot true adds the inflated tree to
   * root, while false uses root only for layout parameters.
   */
  @NonNull
  public static ActivityGroupDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityGroupDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Every inflate overload ends in inflateInternal with the fixed layout id, so the result
    // always describes activity_group_detail.
    return ViewDataBinding.<ActivityGroupDetailBinding>inflateInternal(inflater, R.layout.activity_group_detail, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, equivalent to a null root with attachToRoot false; the caller must
   * attach getRoot() itself.
   */
  @NonNull
  public static ActivityGroupDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityGroupDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityGroupDetailBinding>inflateInternal(inflater, R.layout.activity_group_detail, null, false, component);
  }

  /**
   * Wraps a view tree already inflated from activity_group_detail, using the default component.
   */
  public static ActivityGroupDetailBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityGroupDetailBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the result of ViewDataBinding.bind, so the view must come from activity_group_detail
    // for the view mapping and the cast to hold.
    return (ActivityGroupDetailBinding)bind(component, view, R.layout.activity_group_detail);
  }
}
