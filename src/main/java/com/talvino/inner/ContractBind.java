/*
 * Holds the views of the contacts fragment layout, fragment_contracts, which binds no variables: a
 * header, a search view, three radio tabs inside their containers, a split line and a view pager.
 * A subclass passes the views into the constructor, which only stores them. The static factories
 * inflate the layout or attach to an existing view, and the overloads without a component fall
 * back to DataBindingUtil's default component.
 */
package com.talvino.inner;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.talvino.inner.view.chatView.SearchView;
import com.talvino.inner.view.header.TMActionBar;

public abstract class ContractBind extends ViewDataBinding {
    public final RelativeLayout contactFragment;
    public final RelativeLayout friendGroupRl;
    public final RadioButton friendGroups;
    public final RadioGroup friendGroupsNavigation;
    public final RadioButton groups;
    public final RelativeLayout groupsRl;
    public final RadioButton pubnum;
    public final RelativeLayout pubnumRl;
    public final SearchView searchView;
    public final TMActionBar sfHeader;
    public final View splitLine;
    public final ViewPager viewpager;

    /**
     * A subclass must supply the views in this order. The tmActionBar argument is stored as
     * sfHeader and viewPager as viewpager.
     */
    protected ContractBind(Object _bindingComponent, View _root, int _localFieldCount,
                           RelativeLayout contactFragment, RelativeLayout friendGroupRl, RadioButton friendGroups, RadioGroup friendGroupsNavigation, RadioButton groups,
                           RelativeLayout groupsRl,
                           RadioButton pubnum, RelativeLayout pubnumRl, SearchView searchView, TMActionBar tmActionBar, View splitLine, ViewPager viewPager) {
        super(_bindingComponent, _root, _localFieldCount);

        this.contactFragment=contactFragment;
        this.friendGroupRl=friendGroupRl;
        this.friendGroups=friendGroups;
        this.friendGroupsNavigation=friendGroupsNavigation;
        this.groups=groups;
        this.groupsRl=groupsRl;
        this.pubnum=pubnum;
        this.pubnumRl=pubnumRl;
        this.searchView=searchView;
        this.sfHeader=tmActionBar;
        this.splitLine=splitLine;
        this.viewpager=viewPager;

    }

    @NonNull
    public static ContractBind inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates to the four-argument overload, with DataBindingUtil's default component
        // filling the component argument.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ContractBind inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates fragment_contracts and returns the binding registered for it.
        // The cast depends on that registration.
        return (ContractBind)ViewDataBinding.<ContractBind>inflateInternal(inflater, R.layout.fragment_contracts, root, attachToRoot, component);
    }

    @NonNull
    public static ContractBind inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ContractBind inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // The view is inflated without a parent and is not attached anywhere.
        return (ContractBind)ViewDataBinding.<ContractBind>inflateInternal(inflater, R.layout.fragment_contracts, null, false, component);
    }

    public static ContractBind bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ContractBind bind(@NonNull View view, @Nullable Object component) {
        // Reuses or creates the binding for a view tree that was already inflated from
        // fragment_contracts.
        return (ContractBind)bind(component, view, R.layout.fragment_contracts);
    }
}
