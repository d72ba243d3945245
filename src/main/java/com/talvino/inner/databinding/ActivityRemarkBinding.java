/*
 * Declares the typed view fields and the bindable RemarkModel slot for the activity_remark layout,
 * plus the static ways to obtain one. Every inflate overload ends in
 * ViewDataBinding.inflateInternal with R.layout.activity_remark, and bind wraps a view that is
 * already inflated. The overloads without a component pass DataBindingUtil's default one. A
 * subclass fills the three views through the constructor and implements setRemark, whose value
 * getRemark returns from mRemark.
 */
package com.talvino.inner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.talvino.inner.R;
import com.talvino.inner.util.viewmodel.RemarkModel;
import com.talvino.inner.view.header.TMActionBar;

public abstract class ActivityRemarkBinding extends ViewDataBinding {
  @NonNull
  public final TextView charCount;

  @NonNull
  public final EditText remark;

  @NonNull
  public final TMActionBar sfHeader;

  @Bindable
  protected RemarkModel mRemark;

  /**
   * _localFieldCount tells ViewDataBinding how many observable fields the subclass may register.
   */
  protected ActivityRemarkBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView charCount, EditText remark, TMActionBar sfHeader) {
    super(_bindingComponent, _root, _localFieldCount);
    this.charCount = charCount;
    this.remark = remark;
    this.sfHeader = sfHeader;
  }

  public abstract void setRemark(@Nullable RemarkModel remark);

  @Nullable
  public RemarkModel getRemark() {
    return mRemark;
  }

  public static ActivityRemarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityRemarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityRemarkBinding>inflateInternal(inflater, R.layout.activity_remark, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and without attaching, the same as passing null and false to the
   * three-argument form.
   */
  public static ActivityRemarkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityRemarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityRemarkBinding>inflateInternal(inflater, R.layout.activity_remark, null, false, component);
  }

  public static ActivityRemarkBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityRemarkBinding bind(@NonNull View view, @Nullable Object component) {
    // The library picks the binding class from the layout id, so the cast succeeds only when view
    // is the root of an activity_remark layout.
    return (ActivityRemarkBinding)bind(component, view, R.layout.activity_remark);
  }
}
