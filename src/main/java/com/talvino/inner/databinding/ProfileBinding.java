/*
 * Declares the binding base for the activity_profile layout: seventeen final view references set
 * once in the constructor, a bindable ProFileVM slot, and static factories. The inflate overloads
 * go through ViewDataBinding.inflateInternal with R.layout.activity_profile, either attaching to a
 * parent or not, and bind wraps an existing view. The overloads without a component pass
 * DataBindingUtil's default one. A subclass supplies the views in constructor order and implements
 * setProfile, whose value getProfile returns from mProfile.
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
import com.talvino.inner.util.viewmodel.ProFileVM;
import com.talvino.inner.view.chatView.TMRoundImageView;
import com.talvino.inner.view.header.TMActionBar;

/**
 * nickName and nickname are separate fields that differ only in letter case, so each must receive
 * its own view.
 */
public abstract class ProfileBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout activityGroupDetail;

  @NonNull
  public final TMRoundImageView avatar;

  @NonNull
  public final FrameLayout avatarFrame;

  @NonNull
  public final RelativeLayout avatarLayout;

  @NonNull
  public final TextView department;

  @NonNull
  public final ImageView editSignature;

  @NonNull
  public final TextView email;

  @NonNull
  public final FrameLayout frame01;

  @NonNull
  public final LinearLayout groupDetail;

  @NonNull
  public final ImageView imageBg;

  @NonNull
  public final TextView nickName;

  @NonNull
  public final TextView nickname;

  @NonNull
  public final TextView position;

  @NonNull
  public final RelativeLayout setImageSrc;

  @NonNull
  public final TMActionBar sfHeader;

  @NonNull
  public final TextView signature;

  @NonNull
  public final TextView subPhone;

  /**
   * Null until a subclass's setProfile stores a model, which is why getProfile may return null.
   */
  @Bindable
  protected ProFileVM mProfile;

  /**
   * Each argument is stored in the field of the same name. Many parameters share the TextView
   * type, so swapping two of them still compiles but wires the wrong view.
   */
  protected ProfileBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout activityGroupDetail, TMRoundImageView avatar, FrameLayout avatarFrame,
      RelativeLayout avatarLayout, TextView department, ImageView editSignature, TextView email,
      FrameLayout frame01, LinearLayout groupDetail, ImageView imageBg, TextView nickName,
      TextView nickname, TextView position, RelativeLayout setImageSrc, TMActionBar sfHeader,
      TextView signature, TextView subPhone) {
    super(_bindingComponent, _root, _localFieldCount);
    this.activityGroupDetail = activityGroupDetail;
    this.avatar = avatar;
    this.avatarFrame = avatarFrame;
    this.avatarLayout = avatarLayout;
    this.department = department;
    this.editSignature = editSignature;
    this.email = email;
    this.frame01 = frame01;
    this.groupDetail = groupDetail;
    this.imageBg = imageBg;
    this.nickName = nickName;
    this.nickname = nickname;
    this.position = position;
    this.setImageSrc = setImageSrc;
    this.sfHeader = sfHeader;
    this.signature = signature;
    this.subPhone = subPhone;
  }

  public abstract void setProfile(@Nullable ProFileVM profile);

  @Nullable
  public ProFileVM getProfile() {
    return mProfile;
  }

  /**
   * With attachToRoot true the inflated tree is added to root. With false, root only supplies
   * layout parameters.
   */
  public static ProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ProfileBinding>inflateInternal(inflater, R.layout.activity_profile, root, attachToRoot, component);
  }

  /**
   * Same as passing a null parent and false for attachToRoot.
   */
  public static ProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ProfileBinding>inflateInternal(inflater, R.layout.activity_profile, null, false, component);
  }

  public static ProfileBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ProfileBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id selects the binding class, so the cast holds only when view is the root of an
    // activity_profile layout.
    return (ProfileBinding)bind(component, view, R.layout.activity_profile);
  }
}
