/*
 * Declares the typed view fields of the fragment_setting layout and its settingfg variable, and
 * provides factory methods that inflate or bind that layout. The overloads without a component
 * pass DataBindingUtil.getDefaultComponent() to the deprecated overloads. Those overloads call
 * inflateInternal or bind with R.layout.fragment_setting. A concrete subclass fills the final
 * fields from its slot array and implements setSettingfg.
 */
package com.talvino.inner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.talvino.inner.R;
import com.talvino.inner.util.viewmodel.SettingFragementVM;
import com.talvino.inner.view.header.TMActionBar;

public abstract class SettingBinding extends ViewDataBinding {

    public final LinearLayout about;

    public final LinearLayout appClean;

    public final LinearLayout appMyQrcode;

    public final ImageView arrow;

    public final FrameLayout avatar;

    public final LinearLayout exit;

    public final LinearLayout fontSize;

    public final LinearLayout msgRemind;

    public final TextView myQrcodeFlag;

    public final TextView name;

    public final RelativeLayout profile;

    public final TMActionBar sfHeader;

    public final TextView signature;

    /**
     * Current view model, returned as is by getSettingfg; the subclass's setSettingfg assigns it
     * and schedules a rebind.
     */
    @Bindable
    protected SettingFragementVM mSettingfg;

    /**
     * _localFieldCount tells ViewDataBinding how many observable fields to track;
     * SettingBindingImpl passes 1.
     */
    protected SettingBinding(Object _bindingComponent, View _root, int _localFieldCount
        , LinearLayout about, LinearLayout appClean, LinearLayout appMyQrcode, ImageView arrow,
        FrameLayout avatar, LinearLayout exit, LinearLayout fontSize, LinearLayout msgRemind,
        TextView myQrcodeFlag, TextView name, RelativeLayout profile, TMActionBar sfHeader,
        TextView signature) {
        super(_bindingComponent, _root, _localFieldCount);
        this.about = about;
        this.appClean = appClean;
        this.appMyQrcode = appMyQrcode;
        this.arrow = arrow;
        this.avatar = avatar;
        this.exit = exit;
        this.fontSize = fontSize;
        this.msgRemind = msgRemind;
        this.myQrcodeFlag = myQrcodeFlag;
        this.name = name;
        this.profile = profile;
        this.sfHeader = sfHeader;
        this.signature = signature;
    }
    public abstract void setSettingfg(@Nullable SettingFragementVM Settingfg);
    @Nullable
    public SettingFragementVM getSettingfg() {
        return mSettingfg;
    }
    @NonNull
    public static SettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static SettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<SettingBinding>inflateInternal(inflater, R.layout.fragment_setting, root, attachToRoot, component);
    }
    @NonNull
    public static SettingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static SettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent and without attaching, for callers that add the view themselves.
        return ViewDataBinding.<SettingBinding>inflateInternal(inflater, R.layout.fragment_setting, null, false, component);
    }
    /**
     * Binds an already inflated fragment_setting root view instead of inflating a new one.
     */
    public static SettingBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static SettingBinding bind(@NonNull View view, @Nullable Object component) {
        return (SettingBinding)bind(component, view, R.layout.fragment_setting);
    }
}
