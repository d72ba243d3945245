/*
 * Abstract binding for the conversation list layout R.layout.fragment_converation. It holds final
 * references to the list, its container, the header bar and the empty-state view, plus the
 * bindable adapter that a subclass pushes into the list. Every inflate overload ends in
 * ViewDataBinding.inflateInternal with that layout, and the bind overloads attach to a view
 * already inflated from it. The overloads without a component argument pass DataBindingUtil's
 * default component.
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
import com.talvino.inner.view.header.TMActionBar;

public abstract class ConversationDatabind extends ViewDataBinding {
    @NonNull
    public final ListView listView;

    @NonNull
    public final RelativeLayout relativeList;

    @NonNull
    public final TMActionBar sfHeader;

    @NonNull
    public final EmptyDataView viewDataEmpty;

    /**
     * Written by the subclass's setAdapter and returned by getAdapter. The ListView only receives
     * the value on the following binding pass, not at assignment.
     */
    @Bindable
    protected BaseAdapter mAdapter;

    protected ConversationDatabind(Object _bindingComponent, View _root, int _localFieldCount
        , ListView listView, RelativeLayout relativeList, TMActionBar sfHeader, EmptyDataView viewDataEmpty) {
        super(_bindingComponent, _root, _localFieldCount);
        this.listView = listView;
        this.relativeList = relativeList;
        this.sfHeader = sfHeader;
        this.viewDataEmpty = viewDataEmpty;
    }

    /**
     * Implementations store the adapter and schedule a rebind; a null adapter is passed on to the
     * list as null on that pass.
     */
    public abstract void setAdapter(@Nullable BaseAdapter adapter);

    @Nullable
    public BaseAdapter getAdapter() {
        return mAdapter;
    }

    @NonNull
    public static ConversationDatabind inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ConversationDatabind inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<ConversationDatabind>inflateInternal(inflater, R.layout.fragment_converation, root, attachToRoot, component);
    }

    @NonNull
    public static ConversationDatabind inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ConversationDatabind inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Same as the four-argument form with no parent and no attaching, so the returned root
        // gets no layout params from a container.
        return ViewDataBinding.<ConversationDatabind>inflateInternal(inflater, R.layout.fragment_converation, null, false, component);
    }

    public static ConversationDatabind bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ConversationDatabind bind(@NonNull View view, @Nullable Object component) {
        // Returns the binding for a view inflated from fragment_converation; the cast narrows the
        // library's general result to this type.
        return (ConversationDatabind)bind(component, view, R.layout.fragment_converation);
    }
}
