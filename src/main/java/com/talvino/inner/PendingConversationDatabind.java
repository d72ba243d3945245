/*
 * Gives typed access to the fragment_pending_conversation layout: a ListView, the RelativeLayout
 * around it and an EmptyDataView. It also holds a bindable BaseAdapter in mAdapter. setAdapter is
 * left abstract for a subclass, and getAdapter returns whatever the subclass stored in mAdapter.
 * The static inflate and bind methods pass the layout id to ViewDataBinding, and the overloads
 * without a component use DataBindingUtil's default component.
 */
package com.talvino.inner;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.talvino.inner.view.conversion.EmptyDataView;

public abstract class PendingConversationDatabind extends ViewDataBinding {
    public final ListView listView;
    public final RelativeLayout relativeList;
    public final EmptyDataView viewDataEmpty;
    @Bindable
    protected BaseAdapter mAdapter;
    /**
     * Subclasses pass views already located in the inflated layout, and the final fields keep
     * those references for the life of the binding.
     */
    protected PendingConversationDatabind(Object _bindingComponent, View _root, int _localFieldCount
        , ListView listView
        , RelativeLayout relativeList
        , EmptyDataView viewDataEmpty
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.listView = listView;
        this.relativeList = relativeList;
        this.viewDataEmpty = viewDataEmpty;
    }
    public abstract void setAdapter(@Nullable BaseAdapter Adapter);
    @Nullable
    public BaseAdapter getAdapter() {
        return mAdapter;
    }
    @NonNull
    public static PendingConversationDatabind inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static PendingConversationDatabind inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<PendingConversationDatabind>inflateInternal(inflater, R.layout.fragment_pending_conversation, root, attachToRoot, component);
    }
    @NonNull
    public static PendingConversationDatabind inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static PendingConversationDatabind inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates without a parent, so the root is neither attached nor given parent layout
        // parameters.
        return ViewDataBinding.<PendingConversationDatabind>inflateInternal(inflater, R.layout.fragment_pending_conversation, null, false, component);
    }
    public static PendingConversationDatabind bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static PendingConversationDatabind bind(@NonNull View view, @Nullable Object component) {
        // Assumes the view was inflated from fragment_pending_conversation; the cast follows from
        // the layout id passed in.
        return (PendingConversationDatabind)bind(component, view, R.layout.fragment_pending_conversation);
    }
}
