/*
 * Gives typed access to the activity_mtwnd layout: a content FrameLayout and a RadioGroup holding
 * three navigation RadioButtons. The static inflate and bind methods all pass the layout id to
 * ViewDataBinding, and the overloads without a component use DataBindingUtil's default component.
 * MTWndDBImpl supplies the binding logic.
 */
package com.talvino.inner;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

public abstract class MTWndDB extends ViewDataBinding {
    @NonNull
    public final FrameLayout container;
    @NonNull
    public final RadioButton mainNaviContacts;
    @NonNull
    public final RadioButton mainNaviIm;
    @NonNull
    public final RadioGroup mainNaviRadiogroup;
    @NonNull
    public final RadioButton mainNaviSetting;
    /**
     * Subclasses pass the views already found in the inflated layout; the fields are final, so
     * these references cannot change afterwards.
     */
    protected MTWndDB(Object _bindingComponent, View _root, int _localFieldCount
        , FrameLayout container
        , RadioButton mainNaviContacts
        , RadioButton mainNaviIm
        , RadioGroup mainNaviRadiogroup
        , RadioButton mainNaviSetting
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.container = container;
        this.mainNaviContacts = mainNaviContacts;
        this.mainNaviIm = mainNaviIm;
        this.mainNaviRadiogroup = mainNaviRadiogroup;
        this.mainNaviSetting = mainNaviSetting;
    }
    /**
     * With a parent and attachToRoot false, the parent is used only for layout parameters and the
     * root is not added to it.
     */
    @NonNull
    public static MTWndDB inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static MTWndDB inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<MTWndDB>inflateInternal(inflater, R.layout.activity_mtwnd, root, attachToRoot, component);
    }
    /**
     * Inflates without a parent, so the root is neither attached nor given parent layout
     * parameters.
     */
    @NonNull
    public static MTWndDB inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static MTWndDB inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<MTWndDB>inflateInternal(inflater, R.layout.activity_mtwnd, null, false, component);
    }
    /**
     * For a view already inflated from activity_mtwnd; the cast assumes the layout id is matched
     * to this binding type.
     */
    public static MTWndDB bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static MTWndDB bind(@NonNull View view, @Nullable Object component) {
        return (MTWndDB)bind(component, view, R.layout.activity_mtwnd);
    }
}
