/*
 * Declares the typed binding for the activity_about layout. It holds final references to five of
 * the layout's views and the AboutActivityVm variable, and leaves setAbout to a concrete subclass.
 * The static inflate methods build the view tree and its binding together, while bind attaches a
 * binding to a view that is already inflated. The overloads without a component argument forward
 * DataBindingUtil.getDefaultComponent() to the deprecated overloads that take one.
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

import com.talvino.inner.util.viewmodel.AboutActivityVm;
import com.talvino.inner.view.chatView.MImageView;
import com.talvino.inner.view.header.TMActionBar;

public abstract class AboutDataBinding extends ViewDataBinding {
    @NonNull
    public final TextView appVersionInfo;
    @NonNull
    public final TextView focusCopyright;
    @NonNull
    public final ImageView logo;
    @NonNull
    public final TMActionBar sfHeader;
    @NonNull
    public final MImageView testKk;
    /**
     * Last value passed to setAbout; getAbout returns it as is, and it is null until a value is
     * set.
     */
    @Bindable
    protected AboutActivityVm mAbout;

    /**
     * Only stores the view references that the subclass resolved from the inflated root;
     * _localFieldCount is the number of observable objects that subclass tracks.
     */
    protected AboutDataBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView appVersionInfo, TextView focusCopyright, ImageView logo, TMActionBar sfHeader, MImageView testKk) {
        super(_bindingComponent, _root, _localFieldCount);
        this.appVersionInfo = appVersionInfo;
        this.focusCopyright = focusCopyright;
        this.logo = logo;
        this.sfHeader = sfHeader;
        this.testKk = testKk;
    }

    public abstract void setAbout(@Nullable AboutActivityVm about);

    @Nullable
    public AboutActivityVm getAbout() {
        return this.mAbout;
    }

    @NonNull
    public static AboutDataBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static AboutDataBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The parent and attach flag are passed straight through, so with attachToRoot true the
        // new view joins root at once.
        return (AboutDataBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_about, root, attachToRoot, component);
    }

    @NonNull
    public static AboutDataBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static AboutDataBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Uses no parent and does not attach, so the caller must add the returned root view to a
        // parent itself.
        return (AboutDataBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_about, null, false, component);
    }

    public static AboutDataBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static AboutDataBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast relies on the view being the root of an activity_about layout whose binding is
        // an AboutDataBinding.
        return (AboutDataBinding) bind(component, view, R.layout.activity_about);
    }
}
