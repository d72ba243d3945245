/*
 * Declares the typed binding for the item_verification layout: it exposes eight views as final
 * references, namely two action rows, three action or result texts, the extra-content text, the
 * avatar and the name, and it holds the VerificationVm they display. Static factories either
 * inflate that layout or bind a view already inflated from it, and all of them pass the same
 * layout id to ViewDataBinding. Storing, observing and rebinding the model is left to the subclass
 * through the abstract setter.
 */
package com.talvino.inner;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.talvino.inner.util.viewmodel.VerificationVm;
import com.talvino.inner.view.chatView.TMRoundImageView;

public abstract class VerificationItemBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout agreeOrRefuseLinea;

  @NonNull
  public final TextView agreeText;

  @NonNull
  public final LinearLayout askAddFriendLinea;

  @NonNull
  public final TextView itemExtContent;

  @NonNull
  public final TMRoundImageView itemHeadImg;

  @NonNull
  public final TextView nameTv;

  @NonNull
  public final TextView refuseText;

  @NonNull
  public final TextView resultText;

  /**
   * Read by getVerificationVm and written by the subclass setter; null is allowed.
   */
  @Bindable
  protected VerificationVm mVerificationVm;

  /**
   * The subclass calls this after locating its views; the views are stored in the order given, and
   * _localFieldCount sets how many observable slots ViewDataBinding reserves.
   */
  protected VerificationItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout agreeOrRefuseLinea, TextView agreeText, LinearLayout askAddFriendLinea,
      TextView itemExtContent, TMRoundImageView itemHeadImg, TextView nameTv, TextView refuseText,
      TextView resultText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.agreeOrRefuseLinea = agreeOrRefuseLinea;
    this.agreeText = agreeText;
    this.askAddFriendLinea = askAddFriendLinea;
    this.itemExtContent = itemExtContent;
    this.itemHeadImg = itemHeadImg;
    this.nameTv = nameTv;
    this.refuseText = refuseText;
    this.resultText = resultText;
  }

  /**
   * An implementation must store the model in mVerificationVm and schedule a rebind so the row
   * reflects it.
   */
  public abstract void setVerificationVm(@Nullable VerificationVm verificationVm);

  @Nullable
  public VerificationVm getVerificationVm() {
    return mVerificationVm;
  }

  @NonNull
  public static VerificationItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default DataBindingComponent; with attachToRoot false, root only supplies layout
    // parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static VerificationItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<VerificationItemBinding>inflateInternal(inflater, R.layout.item_verification, root, attachToRoot, component);
  }

  @NonNull
  public static VerificationItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static VerificationItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attachment, so the row has no parent layout parameters until
    // it is added to a container.
    return ViewDataBinding.<VerificationItemBinding>inflateInternal(inflater, R.layout.item_verification, null, false, component);
  }

  public static VerificationItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static VerificationItemBinding bind(@NonNull View view, @Nullable Object component) {
    // For a view already inflated from item_verification; the cast relies on the runtime mapping
    // that layout to this binding type.
    return (VerificationItemBinding)bind(component, view, R.layout.item_verification);
  }
}
