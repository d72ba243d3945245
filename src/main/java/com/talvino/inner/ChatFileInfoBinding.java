/*
 * Declares the typed binding for the personal_chat_file_item_layout row. It exposes the row's text
 * views, file-type image and status container, plus a PersonChatFileVm variable. Static factories
 * inflate that layout or attach to a view already inflated from it, and the concrete subclass
 * supplies setChatFileInfoVm.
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

import com.talvino.inner.util.viewmodel.PersonChatFileVm;

public abstract class ChatFileInfoBinding extends ViewDataBinding {
  @NonNull
  public final TextView fileName;

  @NonNull
  public final TextView fileSize;

  @NonNull
  public final TextView fileStatus;

  @NonNull
  public final TextView fileTime;

  @NonNull
  public final ImageView fileTypeImg;

  @NonNull
  public final TextView fileUser;

  /**
   * This view and statusId are exposed for callers only; ChatFileInfoBindingImpl never writes to
   * either of them.
   */
  @NonNull
  public final TextView itemChatBottomDiver;

  @NonNull
  public final RelativeLayout statusId;

  /**
   * Holds the last model passed to setChatFileInfoVm and is null until one is set.
   */
  @Bindable
  protected PersonChatFileVm mChatFileInfoVm;

  protected ChatFileInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView fileName, TextView fileSize, TextView fileStatus, TextView fileTime,
      ImageView fileTypeImg, TextView fileUser, TextView itemChatBottomDiver,
      RelativeLayout statusId) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fileName = fileName;
    this.fileSize = fileSize;
    this.fileStatus = fileStatus;
    this.fileTime = fileTime;
    this.fileTypeImg = fileTypeImg;
    this.fileUser = fileUser;
    this.itemChatBottomDiver = itemChatBottomDiver;
    this.statusId = statusId;
  }

  /**
   * ChatFileInfoBindingImpl stores the model, observes it and schedules a rebind of the six data
   * views.
   */
  public abstract void setChatFileInfoVm(@Nullable PersonChatFileVm chatFileInfoVm);

  @Nullable
  public PersonChatFileVm getChatFileInfoVm() {
    return mChatFileInfoVm;
  }

  @NonNull
  public static ChatFileInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component and delegates to the overload below.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /** Receives the DataBindingComponent instance as type Object. */
  @Deprecated
  @NonNull
  public static ChatFileInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root supplies layout parameters, and the row is attached to it only when attachToRoot is
    // true.
    return ViewDataBinding.<ChatFileInfoBinding>inflateInternal(inflater, R.layout.personal_chat_file_item_layout, root, attachToRoot, component);
  }

  @NonNull
  public static ChatFileInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /** Receives the DataBindingComponent instance as type Object. */
  @Deprecated
  @NonNull
  public static ChatFileInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the caller must add the returned root view itself.
    return ViewDataBinding.<ChatFileInfoBinding>inflateInternal(inflater, R.layout.personal_chat_file_item_layout, null, false, component);
  }

  public static ChatFileInfoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /** Receives the DataBindingComponent instance as type Object. */
  @Deprecated
  public static ChatFileInfoBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the view having been inflated from personal_chat_file_item_layout.
    return (ChatFileInfoBinding)bind(component, view, R.layout.personal_chat_file_item_layout);
  }
}
