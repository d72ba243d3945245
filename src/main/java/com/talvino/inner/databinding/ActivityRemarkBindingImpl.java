/*
 * Binds the activity_remark layout. mapBindings puts the root in slot 0 and the header, the edit
 * text and the counter in slots 1–3, which are passed to the superclass fields. setRemark only
 * stores the model: it registers no listener and sets no flag. executeBindings just clears
 * mDirtyFlags, so nothing from RemarkModel is written to a view here. invalidateAll follows the
 * usual protocol by setting 0x2 and requesting a rebind.
 */
package com.talvino.inner.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.talvino.inner.R;
import com.talvino.inner.util.viewmodel.RemarkModel;

public class ActivityRemarkBindingImpl extends ActivityRemarkBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.sf_header, 1);
        sViewsWithIds.put(R.id.remark, 2);
        sViewsWithIds.put(R.id.char_count, 3);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public ActivityRemarkBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: the root plus the three ids in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ActivityRemarkBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[3]
            , (android.widget.EditText) bindings[2]
            , (com.talvino.inner.view.header.TMActionBar) bindings[1]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Replaces the all-ones initial value with 0x2, so hasPendingBindings stays true until the
        // first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 78 routes to setRemark; other ids return false, and a value of the wrong type under
        // id 78 throws ClassCastException.
        if (78 == variableId) {
            setRemark((com.talvino.inner.util.viewmodel.RemarkModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setRemark(@Nullable RemarkModel Remark) {
        // getRemark returns this value. No rebind or notifyPropertyChanged follows, so observers
        // of this binding are not told of the change.
        this.mRemark = Remark;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeRemark((com.talvino.inner.util.viewmodel.RemarkModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeRemark(com.talvino.inner.util.viewmodel.RemarkModel Remark, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Clears the flags so that hasPendingBindings turns false after each pass; no view is
        // written.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
