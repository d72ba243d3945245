/*
 * Declares the typed view holder for the item_record_search layout: five public views and a
 * nullable RecordSearchInfoVm slot that a subclass fills through the abstract setter. All inflate
 * overloads end in the four-argument one, which inflates R.layout.item_record_search through
 * ViewDataBinding. The bind overloads wrap a view already inflated from that layout. Overloads
 * that lack a component use DataBindingUtil's default.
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

import com.talvino.inner.util.viewmodel.RecordSearchInfoVm;
import com.talvino.inner.view.chatView.TMRoundImageView;

/**
 * Common base class for data binding classes with all the view access capabilities
 */
public abstract class ItemRecordBinding extends ViewDataBinding {
    @NonNull
    public final TextView itemChatBottomDiver;

    @NonNull
    public final TMRoundImageView itemChatHeadImg;

    @NonNull
    public final TextView itemChatMsgContent;

    @NonNull
    public final TextView itemChatNameTv;

    @NonNull
    public final TextView itemChatTime;

    /**
     * Last model passed to setRecordInfoVm; getRecordInfoVm returns it unchanged, and it is null
     * until one is set.
     */
    @Bindable
    protected RecordSearchInfoVm mRecordInfoVm;

    /**
     * Only stores the views the subclass resolved; the local field count sizes the base class's
     * observable slots.
     */
    protected ItemRecordBinding(Object _bindingComponent, View _root, int _localFieldCount,
        TextView itemChatBottomDiver, TMRoundImageView itemChatHeadImg, TextView itemChatMsgContent,
        TextView itemChatNameTv, TextView itemChatTime) {
        super(_bindingComponent, _root, _localFieldCount);
        this.itemChatBottomDiver = itemChatBottomDiver;
        this.itemChatHeadImg = itemChatHeadImg;
        this.itemChatMsgContent = itemChatMsgContent;
        this.itemChatNameTv = itemChatNameTv;
        this.itemChatTime = itemChatTime;
    }

    public abstract void setRecordInfoVm(@Nullable RecordSearchInfoVm recordInfoVm);

    @Nullable
    public RecordSearchInfoVm getRecordInfoVm() {
        return mRecordInfoVm;
    }

    @NonNull
    public static ItemRecordBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ItemRecordBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The layout id fixed here is the one that every inflate overload uses.
        return (ItemRecordBinding)ViewDataBinding.inflateInternal(inflater, R.layout.item_record_search, root, attachToRoot, component);
    }

    @NonNull
    public static ItemRecordBinding inflate(@NonNull LayoutInflater inflater) {
        // Chains through the two-argument overload to the four-argument one with no parent and
        // attachToRoot false.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ItemRecordBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        return inflate(inflater, null, false, component);
    }

    @NonNull
    public static ItemRecordBinding bind(@NonNull View view) {
        // Wraps a view already inflated from item_record_search, using the default component; the
        // result is cast to this type.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ItemRecordBinding bind(@NonNull View view, @Nullable Object component) {
        return (ItemRecordBinding)bind(component, view, R.layout.item_record_search);
    }
}
