/*
 * Abstract binding for the row layout group_create_item, with the same four views as the child-row
 * binding: marker icon, round avatar, name text and select icon. Its bindable values are a
 * FriendInfoVM and child and group positions, and subclasses implement the setters that decide
 * which change redraws the row. The inflate overloads end in ViewDataBinding.inflateInternal with
 * that layout, and bind attaches to a view already inflated from it. The component-free overloads
 * use DataBindingUtil's default component.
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
import com.talvino.tm_mid_transform_lib.viewmodel.friend.FriendInfoVM;

public abstract class CreateGroupInfoBind extends ViewDataBinding {
    @NonNull
    public final ImageView hasSelectedIcon;

    @NonNull
    public final TMRoundImageView itemHeadImg;

    @NonNull
    public final TextView itemNameTv;

    @NonNull
    public final ImageView selectIcon;

    /**
     * This is the friend model every view in the row is derived from. The implementation observes
     * it, so a whole-object change notification redraws the row.
     */
    @Bindable
    protected FriendInfoVM mFriendDetail;

    /**
     * Kept for getChildPosition; the implementation stores it without redrawing.
     */
    @Bindable
    protected Integer mChildPosition;

    /**
     * Kept for getGroupPosition with the same store-only behaviour.
     */
    @Bindable
    protected Integer mGroupPosition;

    protected CreateGroupInfoBind(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView hasSelectedIcon, TMRoundImageView itemHeadImg, TextView itemNameTv, ImageView selectIcon) {
        super(_bindingComponent, _root, _localFieldCount);
        this.hasSelectedIcon = hasSelectedIcon;
        this.itemHeadImg = itemHeadImg;
        this.itemNameTv = itemNameTv;
        this.selectIcon = selectIcon;
    }

    /**
     * The implementation requests a rebind from this setter alone, since only the friend model
     * feeds the views.
     */
    public abstract void setFriendDetail(@Nullable FriendInfoVM friendDetail);

    @Nullable
    public FriendInfoVM getFriendDetail() {
        return mFriendDetail;
    }

    /**
     * Setting a position in the implementation only stores it; nothing on screen changes.
     */
    public abstract void setChildPosition(@Nullable Integer childPosition);

    @Nullable
    public Integer getChildPosition() {
        return mChildPosition;
    }

    public abstract void setGroupPosition(@Nullable Integer groupPosition);

    @Nullable
    public Integer getGroupPosition() {
        return mGroupPosition;
    }

    @NonNull
    public static CreateGroupInfoBind inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static CreateGroupInfoBind inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // With a non-null root the parent's layout params are applied; attachToRoot true also adds
        // the row to root.
        return ViewDataBinding.<CreateGroupInfoBind>inflateInternal(inflater, R.layout.group_create_item, root, attachToRoot, component);
    }

    @NonNull
    public static CreateGroupInfoBind inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static CreateGroupInfoBind inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // No parent means no container layout params and no attaching.
        return ViewDataBinding.<CreateGroupInfoBind>inflateInternal(inflater, R.layout.group_create_item, null, false, component);
    }

    public static CreateGroupInfoBind bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static CreateGroupInfoBind bind(@NonNull View view, @Nullable Object component) {
        // Returns the binding for a view inflated from group_create_item, narrowed to this type.
        return (CreateGroupInfoBind)bind(component, view, R.layout.group_create_item);
    }
}
