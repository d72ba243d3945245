/*
 * Copies the about view model's version name into appVersionInfo. A setAbout call or invalidateAll
 * records a bit in mDirtyFlags and requests a rebind. executeBindings later takes and clears those
 * flags under the lock, and if either bit is set it reads getVersionName and writes the result to
 * the text view. The view model is not observed, so a changed version name shows only after
 * setAbout or invalidateAll is called again.
 */
package com.talvino.inner;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.talvino.inner.util.viewmodel.AboutActivityVm;
import com.talvino.inner.view.chatView.MImageView;
import com.talvino.inner.view.header.TMActionBar;

public class AboutDataBindingImpl extends AboutDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots in the bindings array: slots 2 to 5 are found by id, slot 0 is the
     * root, and slot 1, the version text, is not in the map.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private final RelativeLayout mboundView0;
    /**
     * Starts with every bit set, so the first executeBindings pass applies all bindings.
     */
    private long mDirtyFlags = -1L;

    static {
        sViewsWithIds.put(R.id.sf_header, 2);
        sViewsWithIds.put(R.id.logo, 3);
        sViewsWithIds.put(R.id.test_kk, 4);
        sViewsWithIds.put(R.id.focus_copyright, 5);
    }

    public AboutDataBindingImpl(DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private AboutDataBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (TextView) bindings[1], (TextView) bindings[5], (ImageView) bindings[3], (TMActionBar) bindings[2], (MImageView) bindings[4]);
        this.appVersionInfo.setTag((Object) null);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag((Object) null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigns bit 2 instead of OR-ing it, which drops a pending bit 1; this is harmless
            // because executeBindings treats both bits the same through its mask of 3.
            this.mDirtyFlags = 2L;
        }

        this.requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }

    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (1 == variableId) {
            this.setAbout((AboutActivityVm) variable);
        } else {
            variableSet = false;
        }

        return variableSet;
    }

    public void setAbout(@Nullable AboutActivityVm About) {
        this.mAbout = About;
        synchronized (this) {
            this.mDirtyFlags |= 1L;
        }

        this.notifyPropertyChanged(1);
        super.requestRebind();
    }

    /**
     * Returns false for every field, since no observable object is registered and the local field
     * count is 0.
     */
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        AboutActivityVm about = this.mAbout;
        String stringAppVersionName = null;
        // Bit 1 means a new view model and bit 2 a full invalidation. For example, after
        // invalidateAll the flags are 2, and 2 & 3 = 2 is non-zero, so the text is written again.
        long dirtyFlagsOrVm = dirtyFlags & 3L;
        // With a null view model the text is still set, to null, which clears the version shown.
        if (dirtyFlagsOrVm != 0L && about != null) {
            stringAppVersionName = about.getVersionName();
        }

        if (dirtyFlagsOrVm != 0L) {
            TextViewBindingAdapter.setText(this.appVersionInfo, stringAppVersionName);
        }

    }
}
