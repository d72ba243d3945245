/*
 * Binds a SettingFragementVM to the setting screen: avatar image, pendant image, name and
 * signature text. The constructor maps 16 view slots and then invalidates everything; slots 0 to 4
 * are tagged views and slots 5 to 15 come from sViewsWithIds. setSettingfg stores and observes the
 * model and schedules a rebind. Only two dirty bits exist: 0x1 for the model and 0x2 for full
 * invalidation. As a result, any change re-reads all five getters and updates every bound view in
 * one pass. Method accesses to mDirtyFlags are synchronized on this.
 */
package com.talvino.inner.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.talvino.inner.R;

public class SettingBindingImpl extends SettingBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.sf_header, 5);
        sViewsWithIds.put(R.id.profile, 6);
        sViewsWithIds.put(R.id.avatar, 7);
        sViewsWithIds.put(R.id.arrow, 8);
        sViewsWithIds.put(R.id.app_my_qrcode, 9);
        sViewsWithIds.put(R.id.my_qrcode_flag, 10);
        sViewsWithIds.put(R.id.msg_remind, 11);
        sViewsWithIds.put(R.id.app_clean, 12);
        sViewsWithIds.put(R.id.font_size, 13);
        sViewsWithIds.put(R.id.about, 14);
        sViewsWithIds.put(R.id.exit, 15);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final com.talvino.inner.view.chatView.TMRoundImageView mboundView1;
    @NonNull
    private final android.widget.ImageView mboundView2;
    /**
     * Starts at -1L so hasPendingBindings is true from construction; invalidateAll then replaces
     * it with 0x2.
     */
    private long mDirtyFlags = -1L;

    public SettingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 16 is the size of the bindings array, covering slots 0 to 15.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    private SettingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The public avatar field is the FrameLayout at slot 7; the image loaded in
        // executeBindings goes into mboundView1 at slot 1.
        super(bindingComponent, root, 1
            , (android.widget.LinearLayout) bindings[14]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.FrameLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[15]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[3]
            , (android.widget.RelativeLayout) bindings[6]
            , (com.talvino.inner.view.header.TMActionBar) bindings[5]
            , (android.widget.TextView) bindings[4]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (com.talvino.inner.view.chatView.TMRoundImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.ImageView) bindings[2];
        this.mboundView2.setTag(null);
        this.name.setTag(null);
        this.signature.setTag(null);
        // Attaches this binding to the root view and then schedules the first full pass.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 matches the 0x3 mask in executeBindings, just as a model change does, so
                // every bound view refreshes.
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
        // 83 is the variable id for settingfg; setSettingfg passes the same id to
        // notifyPropertyChanged. Any other id returns false.
        if (83 == variableId) {
            setSettingfg((com.talvino.inner.util.viewmodel.SettingFragementVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setSettingfg(@Nullable com.talvino.inner.util.viewmodel.SettingFragementVM Settingfg) {
        // Registers the new model under local field 0, replacing any earlier registration, so its
        // property events reach onFieldChange.
        updateRegistration(0, Settingfg);
        this.mSettingfg = Settingfg;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(83);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeSettingfg((com.talvino.inner.util.viewmodel.SettingFragementVM) object, fieldId);
        }
        return false;
    }
    /**
     * Only field id 0, the all-properties event, is acted on. Any specific property notification
     * returns false and leaves the views unchanged until the model is set again or invalidateAll
     * runs.
     */
    private boolean onChangeSettingfg(com.talvino.inner.util.viewmodel.SettingFragementVM Settingfg, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copying and resetting under the lock keeps a change flagged during this pass for the
        // next pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String settingfgTMSignature = null;
        java.lang.String settingfgShowAccountPandentUrl = null;
        boolean settingfgShowPandent = false;
        java.lang.String settingfgAvatarUrl = null;
        java.lang.String settingfgTMName = null;
        int pandentVisibility = 0;
        com.talvino.inner.util.viewmodel.SettingFragementVM settingfg = mSettingfg;

        // The outer and inner tests use the same 0x3 mask, so both are true or both are false.
        // With a null model the strings stay null and showPandent stays false, which makes the
        // pendant GONE.
        if ((dirtyFlags & 0x3L) != 0) {


            if (((dirtyFlags & 0x3L) != 0)) {

                    if (settingfg != null) {
                        // read settingfg.showPandent
                        settingfgShowPandent = settingfg.isShowPandent();
                        // read settingfg.TMSignature
                        settingfgTMSignature = settingfg.getTMSignature();
                        // read settingfg.avatarUrl
                        settingfgAvatarUrl = settingfg.avatarUrl();
                        // read settingfg.TMName
                        settingfgTMName = settingfg.getTMName();
                        // read settingfg.showAccountPandentUrl
                        settingfgShowAccountPandentUrl = settingfg.showAccountPandentUrl();
                    }
                if((dirtyFlags & 0x3L) != 0) {
                    if(settingfgShowPandent) {
                            dirtyFlags |= 0x8L;
                    }
                    else {
                            dirtyFlags |= 0x4L;
                    }
                }


                    // read settingfg.showPandent ? View.VISIBLE : View.GONE
                    pandentVisibility = ((settingfgShowPandent) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
        }

        // All five views update together whenever either bit is set. loadImage receives the avatar
        // URL, possibly null, plus the head_1 drawable resolved through AppCompatResources.
        if ((dirtyFlags & 0x3L) != 0) {

                com.talvino.inner.util.ImageUtils.loadImage(this.mboundView1, settingfgAvatarUrl, null, androidx.appcompat.content.res.AppCompatResources.getDrawable(this.mboundView1.getContext(), R.drawable.head_1));
                this.mboundView2.setVisibility(pandentVisibility);
                com.talvino.inner.util.ImageUtils.loadDrawable(this.mboundView2, settingfgShowAccountPandentUrl);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.name, settingfgTMName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.signature, settingfgTMSignature);
        }
    }
}
