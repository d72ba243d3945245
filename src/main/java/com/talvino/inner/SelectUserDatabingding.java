/*
 * Declares the typed binding for the item_select_user layout: it exposes the avatar image, its
 * container and the name text as final view references, and holds the SelectUserVM those views
 * display. Static factories either inflate that layout or bind a view already inflated from it,
 * and every one of them passes the same layout id to ViewDataBinding. How the model is stored,
 * observed and pushed into the views is left to the subclass through the abstract setter.
 */
package com.talvino.inner;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.talvino.inner.util.viewmodel.SelectUserVM;
import com.talvino.inner.view.chatView.TMRoundImageView;

public abstract class SelectUserDatabingding extends ViewDataBinding {
  @NonNull
  public final TMRoundImageView avatar;

  @NonNull
  public final RelativeLayout avatarLayout;

  @NonNull
  public final TextView selectUserName;

  /**
   * Read by getSelectUserDetail and written by the subclass setter; it may be null.
   */
  @Bindable
  protected SelectUserVM mSelectUserDetail;

  /**
   * The subclass calls this after locating its views; _localFieldCount tells ViewDataBinding how
   * many observable slots to reserve for change listening.
   */
  protected SelectUserDatabingding(Object _bindingComponent, View _root, int _localFieldCount,
      TMRoundImageView avatar, RelativeLayout avatarLayout, TextView selectUserName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.avatar = avatar;
    this.avatarLayout = avatarLayout;
    this.selectUserName = selectUserName;
  }

  /**
   * An implementation must store the model in mSelectUserDetail and schedule a rebind so the views
   * reflect it; null is accepted.
   */
  public abstract void setSelectUserDetail(@Nullable SelectUserVM selectUserDetail);

  @Nullable
  public SelectUserVM getSelectUserDetail() {
    return mSelectUserDetail;
  }

  @NonNull
  public static SelectUserDatabingding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the app-wide default DataBindingComponent; with attachToRoot false, root only supplies
    // layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SelectUserDatabingding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<SelectUserDatabingding>inflateInternal(inflater, R.layout.item_select_user, root, attachToRoot, component);
  }

  @NonNull
  public static SelectUserDatabingding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SelectUserDatabingding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the root view has no parent layout
    // parameters until it is added somewhere.
    return ViewDataBinding.<SelectUserDatabingding>inflateInternal(inflater, R.layout.item_select_user, null, false, component);
  }

  public static SelectUserDatabingding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SelectUserDatabingding bind(@NonNull View view, @Nullable Object component) {
    // Binds a view that was already inflated from item_select_user; the cast relies on the runtime
    // returning a binding for that layout.
    return (SelectUserDatabingding)bind(component, view, R.layout.item_select_user);
  }
}
