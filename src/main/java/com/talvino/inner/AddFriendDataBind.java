/*
 * Declares the binding for one add_friend_info_item row. It holds final references to the row's
 * avatar image, name text and staff description text, plus the AddFriendInfoVM variable whose
 * setter a subclass supplies. The inflate methods build the row's views and their binding, and
 * bind wraps an existing row view. The overloads without a component argument delegate with
 * DataBindingUtil.getDefaultComponent().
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

import com.talvino.inner.util.viewmodel.AddFriendInfoVM;
import com.talvino.inner.view.chatView.TMRoundImageView;

public abstract class AddFriendDataBind extends ViewDataBinding {
    @NonNull
    public final TMRoundImageView itemHeadImg;
    @NonNull
    public final TextView itemNameTv;
    @NonNull
    public final TextView tvAllStaffDesc;
    /**
     * Current row model as last passed to setFriendDetail; it is null until set.
     */
    @Bindable
    protected AddFriendInfoVM mFriendDetail;

    /**
     * Stores the views found by the subclass; _localFieldCount is the number of observable objects
     * the subclass tracks.
     */
    protected AddFriendDataBind(Object _bindingComponent, View _root, int _localFieldCount, TMRoundImageView itemHeadImg, TextView itemNameTv, TextView tvAllStaffDesc) {
        super(_bindingComponent, _root, _localFieldCount);
        this.itemHeadImg = itemHeadImg;
        this.itemNameTv = itemNameTv;
        this.tvAllStaffDesc = tvAllStaffDesc;
    }

    public abstract void setFriendDetail(@Nullable AddFriendInfoVM FriendDetail);

    @Nullable
    public AddFriendInfoVM getFriendDetail() {
        return this.mFriendDetail;
    }

    @NonNull
    public static AddFriendDataBind inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static AddFriendDataBind inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The parent and attach flag go straight to inflation, so passing attachToRoot true adds
        // the row to root immediately.
        return (AddFriendDataBind) ViewDataBinding.inflateInternal(inflater, R.layout.add_friend_info_item, root, attachToRoot, component);
    }

    @NonNull
    public static AddFriendDataBind inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static AddFriendDataBind inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent and without attaching, for callers such as list adapters that
        // attach the row themselves.
        return (AddFriendDataBind) ViewDataBinding.inflateInternal(inflater, R.layout.add_friend_info_item, null, false, component);
    }

    public static AddFriendDataBind bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static AddFriendDataBind bind(@NonNull View view, @Nullable Object component) {
        // The cast assumes the view is the root of an add_friend_info_item layout.
        return (AddFriendDataBind) bind(component, view, R.layout.add_friend_info_item);
    }
}
