/*
 * Binds the schedule-detail screen layout, activity_schedule_detail, to a ScheduleDetailVM. It
 * holds final references to the layout's views and to the bound view model. Its static factories
 * either inflate that layout or attach to a view that is already inflated. The constructor only
 * stores the views that a subclass hands in. setScheduleDetail is abstract, so the subclass
 * decides how a new view model marks the views for redraw. The factory overloads without a
 * component argument pass DataBindingUtil's default component to the deprecated overloads, which
 * do the work through ViewDataBinding.
 */
package com.talvino.inner;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.talvino.inner.util.viewmodel.ScheduleDetailVM;
import com.talvino.inner.view.conversion.EmptyDataView;
import com.talvino.inner.view.header.TMActionBar;

public abstract class CheduleDetailDataBind extends ViewDataBinding {
    public final ImageView imageLeft;

    public final LinearLayout linBottom;
    public final LinearLayout linTop;

    public final TextView scheduleAlarmMsg;
    public final TextView scheduleContent;
    public final TextView scheduleEndTime;
    public final TextView scheduleStartTime;
    public final TextView scheduleStatus;

    public final TextView scheduleTitle;

    public final LinearLayout scheduleUserLin;
    public final TMActionBar sfHeader;
    public final TextView textDetailCancel;
    public final TextView textDetailSure;

    public final TextView userNum;
    public final EmptyDataView viewDataEmpty;

    /**
     * The subclass's setter writes this field and its executeBindings reads it. The getter returns
     * whatever was last set, which is null until setScheduleDetail is called.
     */
    @Bindable
    protected ScheduleDetailVM mScheduleDetail;

    /**
     * A subclass must pass the views in exactly this order, because each argument is stored in the
     * field of the same name. _localFieldCount tells the base class how many observable objects
     * this binding tracks.
     */
    protected CheduleDetailDataBind(Object _bindingComponent, View _root, int _localFieldCount
            ,ImageView imageLeft
            ,LinearLayout linBottom
            ,LinearLayout linTop
            ,TextView scheduleAlarmMsg, TextView scheduleContent, TextView scheduleEndTime, TextView scheduleStartTime, TextView scheduleStatus, TextView scheduleTitle
            ,LinearLayout scheduleUserLin, TMActionBar sfHeader, TextView textDetailCancel, TextView textDetailSure
            ,TextView userNum
            ,EmptyDataView viewDataEmpty
            ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.imageLeft = imageLeft;
        this.linBottom = linBottom;
        this.linTop = linTop;

        this.scheduleAlarmMsg = scheduleAlarmMsg;
        this.scheduleContent = scheduleContent;
        this.scheduleEndTime = scheduleEndTime;
        this.scheduleStartTime = scheduleStartTime;
        this.scheduleStatus = scheduleStatus;
        this.scheduleTitle = scheduleTitle;

        this.scheduleUserLin = scheduleUserLin;

        this.sfHeader = sfHeader;

        this.textDetailCancel = textDetailCancel;
        this.textDetailSure = textDetailSure;

        this.userNum = userNum;

        this.viewDataEmpty = viewDataEmpty;
    }
    public abstract void setScheduleDetail(@Nullable ScheduleDetailVM scheduleDetail);
    public ScheduleDetailVM getScheduleDetail() {
        return mScheduleDetail;
    }

    @NonNull
    public static CheduleDetailDataBind inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot true, the inflated view is added to root as well as being returned
        // inside the binding.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static CheduleDetailDataBind inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates R.layout.activity_schedule_detail and builds the binding that
        // is registered for that layout. The cast relies on that layout mapping to a subclass of
        // this type.
        return (CheduleDetailDataBind)ViewDataBinding.<CheduleDetailDataBind>inflateInternal(inflater, R.layout.activity_schedule_detail, root, attachToRoot, component);
    }

    @NonNull
    public static CheduleDetailDataBind inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static CheduleDetailDataBind inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // The root is null and attachToRoot is false, so the returned view has no parent until the
        // caller adds it somewhere.
        return (CheduleDetailDataBind)ViewDataBinding.<CheduleDetailDataBind>inflateInternal(inflater, R.layout.activity_schedule_detail, null, false, component);
    }

    public static CheduleDetailDataBind bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static CheduleDetailDataBind bind(@NonNull View view, @Nullable Object component) {
        // Looks up or creates the binding for a view hierarchy that was already inflated from
        // activity_schedule_detail, rather than inflating a new one.
        return (CheduleDetailDataBind)bind(component, view, R.layout.activity_schedule_detail);
    }
}
