/*
 * Binding for the contract_and_group_father_item layout. It exposes four views picked out of that
 * layout and one bindable CreateDeptGroupVm. A generated subclass builds it and implements
 * setCreateGroup. The static inflate and bind methods create or attach it through ViewDataBinding
 * using the default component unless a component is given.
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

import com.talvino.inner.util.viewmodel.CreateDeptGroupVm;

/**
 * Holds the views of contract_and_group_father_item and one observed CreateDeptGroupVm whose name
 * and member count are shown.
 */
public abstract class CreateGroupsDataBind extends ViewDataBinding {
    public final TextView tvGroupName;
    public final TextView tvGroupCount;
    public final TextView itemParentDiver;
    public final ImageView itemParentExpandCollapseIv;
    @Bindable
    protected CreateDeptGroupVm mCreateGroup;

    /**
     * Called by the subclass with the views it has already located in the layout; _localFieldCount
     * is passed straight to ViewDataBinding.
     */
    protected CreateGroupsDataBind(Object _bindingComponent, View _root, int _localFieldCount,
                                   TextView tvGroupName, TextView tvGroupCount, TextView itemParentDiver, ImageView itemParentExpandCollapseIv) {
        super(_bindingComponent, _root, _localFieldCount);

        this.tvGroupName = tvGroupName;
        this.tvGroupCount = tvGroupCount;
        this.itemParentDiver = itemParentDiver;
        this.itemParentExpandCollapseIv = itemParentExpandCollapseIv;
    }

    /**
     * Implemented by the subclass, which also refreshes the bound views.
     */
    public abstract void setCreateGroup(@Nullable CreateDeptGroupVm createGroup);

    public CreateDeptGroupVm getCreateGroup() {
        return mCreateGroup;
    }

    @NonNull
    public static CreateGroupsDataBind inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses whatever component DataBindingUtil has set as the default, which may be null.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static CreateGroupsDataBind inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates the fixed layout and returns its binding, attaching it to root
        // only when attachToRoot is true.
        return (CreateGroupsDataBind)ViewDataBinding.<CreateGroupsDataBind>inflateInternal(inflater, R.layout.contract_and_group_father_item, root, attachToRoot, component);
    }

    @NonNull
    public static CreateGroupsDataBind inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static CreateGroupsDataBind inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent and unattached, so the caller adds the root view.
        return (CreateGroupsDataBind)ViewDataBinding.<CreateGroupsDataBind>inflateInternal(inflater, R.layout.contract_and_group_father_item, null, false, component);
    }

    public static CreateGroupsDataBind bind(@NonNull View view) {
        // Attaches to a view already inflated from this layout rather than inflating a new one.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static CreateGroupsDataBind bind(@NonNull View view, @Nullable Object component) {
        // The layout id passed here is checked against the view, and the result is cast to this
        // type.
        return (CreateGroupsDataBind)bind(component, view, R.layout.contract_and_group_father_item);
    }
}
