/*
 * Declares the views of the item_pending_chat_view layout as public final fields and holds the
 * ConversationVm those views show. A subclass passes the already-cast views to the constructor and
 * implements setConversationVm. Callers get an instance from the static inflate and bind helpers.
 * Each helper forwards to the deprecated overload that takes an explicit binding component,
 * filling in DataBindingUtil's default component when none is given.
 */
package com.talvino.inner;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.talvino.inner.view.chatView.SwipeMenuLayout;
import com.talvino.inner.view.chatView.TMRoundImageView;
import com.talvino.tm_mid_transform_lib.viewmodel.conversation.ConversationVm;

/**
 * Common base class for data binding classes with all the view access capabilities
 */
public abstract class PendingItemmBinding extends ViewDataBinding {
    @NonNull
    public final TextView hasAt;

    @NonNull
    public final TextView itemChatBottomDiver;

    @NonNull
    public final ImageView itemChatGroupCategory;

    @NonNull
    public final TMRoundImageView itemChatHeadImg;

    @NonNull
    public final TextView itemChatMsgContent;

    @NonNull
    public final TextView itemChatNameTv;

    @NonNull
    public final ImageView itemChatNotify;

    @NonNull
    public final ImageView itemChatSendStatus;

    @NonNull
    public final TextView itemChatTime;

    @NonNull
    public final FrameLayout itemFrameImg;

    @NonNull
    public final TextView itemUnreadCountTv;

    @NonNull
    public final RelativeLayout rlConversationList;

    @NonNull
    public final SwipeMenuLayout slParent;

    @NonNull
    public final TextView tvDelete;

    @NonNull
    public final TextView tvPending;

    /**
     * Written by the subclass in setConversationVm and returned by getConversationVm. It holds
     * null until a view model is set, or after null is set.
     */
    @Bindable
    protected ConversationVm mConversationVm;

    /**
     * The views arrive already cast and in this fixed order; a swapped argument would put a view
     * in the wrong field. _localFieldCount tells ViewDataBinding how many observable slots to
     * track. PendingItemmBindingImpl passes 1, for the view model.
     */
    protected PendingItemmBinding(Object _bindingComponent, View _root, int _localFieldCount,
        TextView hasAt, TextView itemChatBottomDiver, ImageView itemChatGroupCategory,
        TMRoundImageView itemChatHeadImg, TextView itemChatMsgContent, TextView itemChatNameTv,
        ImageView itemChatNotify, ImageView itemChatSendStatus, TextView itemChatTime,
        FrameLayout itemFrameImg, TextView itemUnreadCountTv, RelativeLayout rlConversationList,
        SwipeMenuLayout slParent, TextView tvDelete, TextView tvPending) {
        super(_bindingComponent, _root, _localFieldCount);
        this.hasAt = hasAt;
        this.itemChatBottomDiver = itemChatBottomDiver;
        this.itemChatGroupCategory = itemChatGroupCategory;
        this.itemChatHeadImg = itemChatHeadImg;
        this.itemChatMsgContent = itemChatMsgContent;
        this.itemChatNameTv = itemChatNameTv;
        this.itemChatNotify = itemChatNotify;
        this.itemChatSendStatus = itemChatSendStatus;
        this.itemChatTime = itemChatTime;
        this.itemFrameImg = itemFrameImg;
        this.itemUnreadCountTv = itemUnreadCountTv;
        this.rlConversationList = rlConversationList;
        this.slParent = slParent;
        this.tvDelete = tvDelete;
        this.tvPending = tvPending;
    }

    /**
     * In PendingItemmBindingImpl this stores the view model, marks it dirty and requests a rebind.
     * The views change when the pending bindings run, not inside this call.
     */
    public abstract void setConversationVm(@Nullable ConversationVm conversationVm);

    /**
     * Returns only what the last setConversationVm stored; it does not read anything from the
     * views.
     */
    @Nullable
    public ConversationVm getConversationVm() {
        return mConversationVm;
    }

    /**
     * root supplies the layout parameters and, when attachToRoot is true, becomes the parent of
     * the inflated tree.
     */
    @NonNull
    public static PendingItemmBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static PendingItemmBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Inflates R.layout.item_pending_chat_view; the class name does not follow the layout name, so
        // trace usages by layout.
        return (PendingItemmBinding)ViewDataBinding.inflateInternal(inflater, R.layout.item_pending_chat_view, root, attachToRoot, component);
    }

    /**
     * Inflates with no parent and without attaching, so the caller must add getRoot() to a
     * container itself.
     */
    @NonNull
    public static PendingItemmBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static PendingItemmBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        // A null root with attachToRoot false means the returned tree has no parent.
        return inflate(inflater, null, false, component);
    }

    /**
     * Wraps a view that is already inflated instead of inflating a new one.
     */
    @NonNull
    public static PendingItemmBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static PendingItemmBinding bind(@NonNull View view, @Nullable Object component) {
        // The view must be the root of an item_pending_chat_view layout for this cast to hold.
        return (PendingItemmBinding)bind(component, view, R.layout.item_pending_chat_view);
    }
}
