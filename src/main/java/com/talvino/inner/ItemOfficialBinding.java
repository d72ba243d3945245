/*
 * Declares the typed view holder for the item_official layout: five public view fields and a
 * nullable OfficialInfoVm slot that a subclass fills through the abstract setter. Every inflate
 * overload ends in the four-argument one, which asks ViewDataBinding to inflate
 * R.layout.item_official with the given parent, attach flag and component. The bind overloads
 * instead wrap a view already inflated from that layout. Overloads without a component pass
 * DataBindingUtil's default component.
 */
package com.talvino.inner;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.talvino.inner.view.chatView.TMRoundImageView;
import com.talvino.tm_mid_transform_lib.viewmodel.pubnum.OfficialInfoVm;

/**
 * Common base class for data binding classes with all the view access capabilities
 */
public abstract class ItemOfficialBinding extends ViewDataBinding {
    @NonNull
    public final TextView itemChatBottomDiver;

    @NonNull
    public final TMRoundImageView itemChatHeadImg;

    @NonNull
    public final TextView itemChatNameTv;

    @NonNull
    public final TextView itemChatSign;

    @NonNull
    public final ImageView notifyShield;

    /**
     * Holds the model last passed to setOfficialInfoVm; getOfficialInfoVm returns it as is, so it
     * is null until a model is set.
     */
    @Bindable
    protected OfficialInfoVm mOfficialInfoVm;

    /**
     * Subclasses pass the views they resolved from the layout; the local field count tells the
     * base class how many observable slots to track.
     */
    protected ItemOfficialBinding(Object _bindingComponent, View _root, int _localFieldCount,
        TextView itemChatBottomDiver, TMRoundImageView itemChatHeadImg, TextView itemChatNameTv,
        TextView itemChatSign, ImageView notifyShield) {
        super(_bindingComponent, _root, _localFieldCount);
        this.itemChatBottomDiver = itemChatBottomDiver;
        this.itemChatHeadImg = itemChatHeadImg;
        this.itemChatNameTv = itemChatNameTv;
        this.itemChatSign = itemChatSign;
        this.notifyShield = notifyShield;
    }

    public abstract void setOfficialInfoVm(@Nullable OfficialInfoVm officialInfoVm);

    @Nullable
    public OfficialInfoVm getOfficialInfoVm() {
        return mOfficialInfoVm;
    }

    @NonNull
    public static ItemOfficialBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ItemOfficialBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (ItemOfficialBinding)ViewDataBinding.inflateInternal(inflater, R.layout.item_official, root, attachToRoot, component);
    }

    @NonNull
    public static ItemOfficialBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ItemOfficialBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        // Passes no parent and false, so the inflated view comes back detached.
        return inflate(inflater, null, false, component);
    }

    @NonNull
    public static ItemOfficialBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ItemOfficialBinding bind(@NonNull View view, @Nullable Object component) {
        // The view is expected to be the root of item_official; the base class result is cast to
        // this type.
        return (ItemOfficialBinding)bind(component, view, R.layout.item_official);
    }
}
