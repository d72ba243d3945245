/*
 * Declares the typed binding for the atsearch_info_item layout. It exposes a round head image, a
 * name text and an AtSearchVm variable, plus static factories that either inflate that layout or
 * attach to a view already inflated from it. Storing and observing the model is left to the
 * concrete subclass's setAtSearch.
 */
package com.talvino.inner;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.talvino.inner.util.viewmodel.AtSearchVm;
import com.talvino.inner.view.chatView.TMRoundImageView;

public abstract class AtSearchBind extends ViewDataBinding {
  @NonNull
  public final TMRoundImageView itemHeadImg;

  @NonNull
  public final TextView itemNameTv;

  /**
   * Holds the last model given to setAtSearch and is null until one is set. getAtSearch returns it
   * unchanged.
   */
  @Bindable
  protected AtSearchVm mAtSearch;

  protected AtSearchBind(Object _bindingComponent, View _root, int _localFieldCount,
      TMRoundImageView itemHeadImg, TextView itemNameTv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemHeadImg = itemHeadImg;
    this.itemNameTv = itemNameTv;
  }

  /**
   * AtSearchBindImpl implements this by storing the model, observing it and scheduling a rebind.
   */
  public abstract void setAtSearch(@Nullable AtSearchVm atSearch);

  @Nullable
  public AtSearchVm getAtSearch() {
    return mAtSearch;
  }

  @NonNull
  public static AtSearchBind inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Falls back to the default binding component, then uses the same layout-inflating path as the
    // overload below.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /** Receives the DataBindingComponent instance as type Object. */
  @Deprecated
  @NonNull
  public static AtSearchBind inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root supplies layout parameters, and the inflated view is added to it only when attachToRoot
    // is true.
    return ViewDataBinding.<AtSearchBind>inflateInternal(inflater, R.layout.atsearch_info_item, root, attachToRoot, component);
  }

  @NonNull
  public static AtSearchBind inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /** Receives the DataBindingComponent instance as type Object. */
  @Deprecated
  @NonNull
  public static AtSearchBind inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Passes no parent and no attach flag, so the caller must add the returned root view to a
    // container itself.
    return ViewDataBinding.<AtSearchBind>inflateInternal(inflater, R.layout.atsearch_info_item, null, false, component);
  }

  public static AtSearchBind bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /** Receives the DataBindingComponent instance as type Object. */
  @Deprecated
  public static AtSearchBind bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from atsearch_info_item; the layout id is passed so
    // the matching binding class is chosen.
    return (AtSearchBind)bind(component, view, R.layout.atsearch_info_item);
  }
}
