/*
 * Binds one contact-group row, contract_group_item, to a GroupDivideVM. It stores the row's name
 * and count text views, a divider and an expand/collapse icon. The subclass implements
 * setContractGroup and copies values into the views. The static factories inflate the row or bind
 * to an already inflated view, and the overloads without a component use DataBindingUtil's default
 * component.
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

import com.talvino.tm_mid_transform_lib.viewmodel.group.GroupDivideVM;

public abstract class ContractGroupsDataBind extends ViewDataBinding {
    public final TextView friendGroupName;
    public final TextView groupFriendsCount;
    public final TextView itemParentDiver;
    public final ImageView itemParentExpandCollapseIv;
    @Bindable
    protected GroupDivideVM mContractGroup;

    /**
     * The arguments are stored in the fields of the same name, so a subclass must pass the views
     * in this order.
     */
    protected ContractGroupsDataBind(Object _bindingComponent, View _root, int _localFieldCount,
                                     TextView friendGroupName, TextView groupFriendsCount, TextView itemParentDiver, ImageView itemParentExpandCollapseIv) {
        super(_bindingComponent, _root, _localFieldCount);

        this.friendGroupName = friendGroupName;
        this.groupFriendsCount = groupFriendsCount;
        this.itemParentDiver = itemParentDiver;
        this.itemParentExpandCollapseIv = itemParentExpandCollapseIv;
    }
    public abstract void setContractGroup(@Nullable GroupDivideVM contractGroup);
    public GroupDivideVM getContractGroup() {
        return mContractGroup;
    }

    @NonNull
    public static ContractGroupsDataBind inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // When attachToRoot is true, the row is also added to root, which is usually a list
        // container.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ContractGroupsDataBind inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates contract_group_item and returns the binding registered for it.
        // The cast depends on that registration.
        return (ContractGroupsDataBind)ViewDataBinding.<ContractGroupsDataBind>inflateInternal(inflater, R.layout.contract_group_item, root, attachToRoot, component);
    }

    @NonNull
    public static ContractGroupsDataBind inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ContractGroupsDataBind inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // The row is inflated with no parent, and the caller attaches it.
        return (ContractGroupsDataBind)ViewDataBinding.<ContractGroupsDataBind>inflateInternal(inflater, R.layout.contract_group_item, null, false, component);
    }

    public static ContractGroupsDataBind bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ContractGroupsDataBind bind(@NonNull View view, @Nullable Object component) {
        // Binds an existing row view, such as a recycled list item, without inflating again.
        return (ContractGroupsDataBind)bind(component, view, R.layout.contract_group_item);
    }
}
