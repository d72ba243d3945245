/*
 * Abstract binding for the row layout contract_and_group_child_item: an avatar, a name text and
 * two icons that reflect selection state. Beside the four view references it keeps three bindable
 * values: a CreateDeptFriendInfoVm row model and child and group positions. Subclasses implement
 * the setters and so decide which changes redraw the row; the getters only return the stored
 * fields. The inflate and bind overloads all resolve to that layout, and the component-free ones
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

import com.talvino.inner.util.viewmodel.CreateDeptFriendInfoVm;
import com.talvino.inner.view.chatView.TMRoundImageView;

public abstract class CreateGroupChildInfoBind extends ViewDataBinding {
    @NonNull
    public final ImageView hasSelectedIcon;

    @NonNull
    public final TMRoundImageView itemHeadImg;

    @NonNull
    public final TextView itemNameTv;

    @NonNull
    public final ImageView selectIcon;

    /**
     * This is the row model that every view in the row is derived from. The implementation
     * registers it as an observable, so a whole-object change notification from it redraws the
     * row.
     */
    @Bindable
    protected CreateDeptFriendInfoVm mGroupUserDetail;

    /**
     * Held for callers through getChildPosition; the implementation in this document stores it
     * without redrawing anything.
     */
    @Bindable
    protected Integer mChildPosition;

    /**
     * Held like mChildPosition, for getGroupPosition, with no effect on what the row shows.
     */
    @Bindable
    protected Integer mGroupPosition;

    protected CreateGroupChildInfoBind(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView hasSelectedIcon, TMRoundImageView itemHeadImg, TextView itemNameTv, ImageView selectIcon) {
        super(_bindingComponent, _root, _localFieldCount);
        this.hasSelectedIcon = hasSelectedIcon;
        this.itemHeadImg = itemHeadImg;
        this.itemNameTv = itemNameTv;
        this.selectIcon = selectIcon;
    }

    /**
     * In the implementation this is the only setter that requests a rebind, because the views
     * depend on the model alone.
     */
    public abstract void setGroupUserDetail(@Nullable CreateDeptFriendInfoVm groupUserDetail);

    @Nullable
    public CreateDeptFriendInfoVm getGroupUserDetail() {
        return mGroupUserDetail;
    }

    /**
     * Stored for getChildPosition only; setting it does not redraw the row in the implementation.
     */
    public abstract void setChildPosition(@Nullable Integer childPosition);

    @Nullable
    public Integer getChildPosition() {
        return mChildPosition;
    }

    /**
     * Stored for getGroupPosition only, with the same no-redraw behaviour as the child position.
     */
    public abstract void setGroupPosition(@Nullable Integer groupPosition);

    @Nullable
    public Integer getGroupPosition() {
        return mGroupPosition;
    }

    @NonNull
    public static CreateGroupChildInfoBind inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static CreateGroupChildInfoBind inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // With a non-null root the parent's layout params are applied to the row; attachToRoot
        // true also adds the row to root at once.
        return ViewDataBinding.<CreateGroupChildInfoBind>inflateInternal(inflater, R.layout.contract_and_group_child_item, root, attachToRoot, component);
    }

    @NonNull
    public static CreateGroupChildInfoBind inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static CreateGroupChildInfoBind inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Without a parent the row gets no layout params from a container and is not attached.
        return ViewDataBinding.<CreateGroupChildInfoBind>inflateInternal(inflater, R.layout.contract_and_group_child_item, null, false, component);
    }

    public static CreateGroupChildInfoBind bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static CreateGroupChildInfoBind bind(@NonNull View view, @Nullable Object component) {
        // Returns the binding for a view inflated from contract_and_group_child_item, narrowed to
        // this type by the cast.
        return (CreateGroupChildInfoBind)bind(component, view, R.layout.contract_and_group_child_item);
    }
}
