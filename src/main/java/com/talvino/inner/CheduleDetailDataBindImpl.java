/*
 * Concrete binding for the schedule-detail screen that copies text and visibility from
 * ScheduleDetailVM into the layout's views. Pending work is tracked in a bit mask.
 * setScheduleDetail and whole-object change callbacks set bit 1, and invalidateAll sets bit 2.
 * executeBindings snapshots and clears the mask under a lock, then rewrites every bound view when
 * either bit is set. The view model is registered as local field 0, so its change notifications
 * come back through onFieldChange.
 */
package com.talvino.inner;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.talvino.inner.util.viewmodel.ScheduleDetailVM;
import com.talvino.inner.view.conversion.EmptyDataView;
import com.talvino.inner.view.header.TMActionBar;

public class CheduleDetailDataBindImpl extends CheduleDetailDataBind {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to slots in the bindings array. It covers views that carry an id but no
     * binding expression, which get slots 12 to 15. mapBindings finds slots 0 to 11 through their
     * binding tags.
     */
    private static final SparseIntArray sViewsWithIds;
    /**
     * The root FrameLayout lives in slot 0 of the bindings array. No base-class field holds it.
     */
    private final FrameLayout rootFrame;

    /**
     * Bit 1 (value 1) means the view model changed, and bit 2 (value 2) means everything was
     * invalidated. executeBindings ORs larger bits into its local copy only.
     */
    private long mDirtyFlags;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.sf_header, 12);
        sViewsWithIds.put(R.id.lin_top, 13);
        sViewsWithIds.put(R.id.image_left, 14);
        sViewsWithIds.put(R.id.view_data_empty, 15);
    }

    public CheduleDetailDataBindImpl(DataBindingComponent bindingComponent, View root) {
        // 16 is the size of the bindings array, so indices run from 0 to 15 and must cover every
        // slot used below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }

    private CheduleDetailDataBindImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count is 1, for the single observed view model. Each array index must
        // match the slot that mapBindings filled for that view, or the cast fails or the wrong
        // view is stored.
        super(bindingComponent, root, 1, (ImageView) bindings[14]
                , (LinearLayout) bindings[9]
                , (LinearLayout) bindings[13]
                , (TextView) bindings[8], (TextView) bindings[2], (TextView) bindings[4], (TextView) bindings[3]
                , (TextView) bindings[5], (TextView) bindings[1]
                , (LinearLayout) bindings[6]
                , (TMActionBar) bindings[12]
                , (TextView) bindings[10], (TextView) bindings[11]
                , (TextView) bindings[7]
                , (EmptyDataView) bindings[15]

        );
        // -1 sets every bit, so the binding reports pending work until the first executeBindings,
        // even before invalidateAll replaces the value.
        this.mDirtyFlags = -1;
        // Clears the binding tags that mapBindings used to locate these views, which leaves each
        // view's tag free for other uses.
        this.linBottom.setTag(null);
        this.rootFrame = (FrameLayout) bindings[0];
        this.rootFrame.setTag(null);
        this.scheduleAlarmMsg.setTag(null);
        this.scheduleContent.setTag(null);
        this.scheduleEndTime.setTag(null);
        this.scheduleStartTime.setTag(null);
        this.scheduleStatus.setTag(null);
        this.scheduleTitle.setTag(null);
        this.scheduleUserLin.setTag(null);
        this.textDetailCancel.setTag(null);
        this.textDetailSure.setTag(null);

        this.userNum.setTag(null);

        // Stores this binding on the root view, so a later bind on the same view can find it
        // instead of building a new one.
        setRootTag(root);
        this.invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // This assigns rather than ORs. Any pending bit 1 is dropped, but bit 2 alone still
            // passes the mask of 3 that executeBindings tests.
            this.mDirtyFlags = 2;
        }

        this.requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized(this) {
            // Returns true while any bit is set. That includes the -1 set in the constructor
            // before invalidateAll runs.
            return this.mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 79 is the same id that setScheduleDetail passes to notifyPropertyChanged. Any other id
        // leaves the binding untouched and returns false.
        if (79 == variableId) {
            this.setScheduleDetail((ScheduleDetailVM) variable);
        } else {
            variableSet = false;
        }

        return variableSet;
    }

    public void setScheduleDetail(@Nullable ScheduleDetailVM ScheduleDetail) {
        // Moves the observer registration for local field 0 to the new view model, so change
        // events from the old one stop arriving. Passing null only unregisters.
        this.updateRegistration(0, ScheduleDetail);
        this.mScheduleDetail = ScheduleDetail;
        synchronized(this) {
            this.mDirtyFlags |= 1;
        }
        // Notifies listeners of this binding that the variable changed, then schedules
        // executeBindings to apply the new values.
        this.notifyPropertyChanged(79);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        boolean changed;
        switch(localFieldId) {
            case 0:
                // Local field 0 is the only registered object, so every other id reports no
                // change.
                changed = this.onChangeScheduleDetail((ScheduleDetailVM) object, fieldId);
                return changed;
            default:
                changed = false;
                return changed;
        }
    }

    private boolean onChangeScheduleDetail(ScheduleDetailVM ScheduleDetail, int fieldId) {
        boolean changed;

        switch(fieldId) {
            // fieldId 0 is the all-properties id sent by notifyChange. Only a whole-object change
            // marks the view model dirty; a single-property change returns false and triggers no
            // rebind.
            case 0:
                synchronized(this) {
                    this.mDirtyFlags |= 1L;
                }

                changed = true;
                return changed;
            default:
                changed = false;
                return changed;
        }
    }

    protected void executeBindings() {
        long dirtyFlags;
        // The flags are read and cleared in one locked step. A change that arrives while the views
        // are being written sets fresh bits and causes another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }

        String leftBtnText = null;
        String titleText = null;
        String statusText = null;
        String contentText = null;
        String alarmMsgText = null;
        String startTimeText = null;
        String rightBtnText = null;
        String endTimeText = null;
        String selectUserCountText = null;
        boolean completeBtnVisible = false;
        boolean bottomBtnVisible = false;
        boolean contentVisible = false;
        boolean selectVisible = false;
        int completeBtnVisibility = 0;
        int bottomBtnVisibility = 0;
        int contentVisibility = 0;
        int selectVisibility = 0;

        ScheduleDetailVM scheduleDetail = this.mScheduleDetail;
        // 3 masks bits 1 and 2. For example, after invalidateAll the flags are 2, 2 & 3 is 2, and
        // every view is rewritten.
        long changedMask = dirtyFlags & 3;

        if(changedMask != 0L) {
            // With a null view model all texts stay null and all booleans false. The first three
            // visibilities then become 0 and scheduleUserLin gets 8.
            if(scheduleDetail != null) {
                leftBtnText = scheduleDetail.setLeftBtnText();
                completeBtnVisible = scheduleDetail.setCompleteBtnVisible();
                bottomBtnVisible = scheduleDetail.setBottomBtnVisible();
                titleText = scheduleDetail.setScheduleTitle();
                statusText = scheduleDetail.setScheduleStatus();
                contentVisible = scheduleDetail.setContentVisible();
                contentText = scheduleDetail.setScheduleContent();
                alarmMsgText = scheduleDetail.setAlarmMsg();
                startTimeText = scheduleDetail.setScheduleStartTime();
                rightBtnText = scheduleDetail.setRightBtnText();
                selectVisible = scheduleDetail.setSelectVisible();
                endTimeText = scheduleDetail.setScheduleEndTime();
                selectUserCountText = scheduleDetail.setSelectUserCount();
            }

            if(changedMask != 0L) {
                if (completeBtnVisible)
                    dirtyFlags |= 128;
                else
                    dirtyFlags |= 64;
            }

            if((dirtyFlags & 3L) != 0L) {
                if(bottomBtnVisible)
                    dirtyFlags |= 32;
                else
                    dirtyFlags |= 16;
            }

            if((dirtyFlags & 3L) != 0L) {
                if(contentVisible)
                    dirtyFlags |= 512;
                else
                    dirtyFlags |= 256;
            }

            if((dirtyFlags & 3L) != 0L) {
                if(selectVisible)
                    dirtyFlags |= 8;
                else
                    dirtyFlags |= 4;
            }

            // these flags hide their views when true; only the select flag shows its view
            completeBtnVisibility = completeBtnVisible ? 8 : 0;
            // 8 is View.GONE and 0 is View.VISIBLE, so GONE also frees the layout space the view
            // would take.
            bottomBtnVisibility = bottomBtnVisible ? 8 : 0;
            contentVisibility = contentVisible ? 8 : 0;
            selectVisibility = selectVisible ? 0 : 8;
        }
        // The same mask gates the writes, so a pass with neither bit set leaves every view as it
        // was.
        if((dirtyFlags & 3) != 0L) {
            this.linBottom.setVisibility(bottomBtnVisibility);
            TextViewBindingAdapter.setText(this.scheduleAlarmMsg, alarmMsgText);
            this.scheduleContent.setVisibility(contentVisibility);
            TextViewBindingAdapter.setText(this.scheduleContent, contentText);
            TextViewBindingAdapter.setText(this.scheduleEndTime, endTimeText);
            TextViewBindingAdapter.setText(this.scheduleStartTime, startTimeText);
            TextViewBindingAdapter.setText(this.scheduleStatus, statusText);
            TextViewBindingAdapter.setText(this.scheduleTitle, titleText);
            this.scheduleUserLin.setVisibility(selectVisibility);
            // The right-button text goes to textDetailCancel and the left-button text to
            // textDetailSure. Of the two buttons, only textDetailSure has its visibility bound.
            TextViewBindingAdapter.setText(this.textDetailCancel, rightBtnText);
            TextViewBindingAdapter.setText(this.textDetailSure, leftBtnText);
            this.textDetailSure.setVisibility(completeBtnVisibility);
            TextViewBindingAdapter.setText(this.userNum, selectUserCountText);
        }

    }
}
