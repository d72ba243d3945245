/*
 * Binds a ProFileVM view model to a profile screen: avatar image, pendant image, two name texts,
 * signature, position, department, extension and email. The constructor maps the inflated layout's
 * 18 view slots into the ProfileBinding fields and calls invalidateAll. setProfile stores the
 * model, registers for its property events and schedules a rebind. onFieldChange and
 * onChangeProfile turn each property event into one bit of mDirtyFlags. executeBindings later
 * takes and clears those bits under the object's lock, re-reads only the getters whose masks match
 * and pushes those values to their views. Every read or write of mDirtyFlags inside a method is
 * synchronized on this.
 */
package com.talvino.inner.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.talvino.inner.R;

public class ProfileBindingImpl extends ProfileBinding  {

    /**
     * Always null here, so mapBindings has no included layouts to resolve.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Views that carry an id but no binding expression, each mapped to its slot in the bindings
     * array (slots 11 to 17); slots 0 to 10 hold the views whose binding tags are cleared in the
     * private constructor.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.frame_01, 11);
        sViewsWithIds.put(R.id.image_bg, 12);
        sViewsWithIds.put(R.id.set_image_src, 13);
        sViewsWithIds.put(R.id.group_detail, 14);
        sViewsWithIds.put(R.id.avatar_layout, 15);
        sViewsWithIds.put(R.id.avatar_frame, 16);
        sViewsWithIds.put(R.id.sf_header, 17);
    }
    // views
    private final ImageView mboundView2;
    /**
     * Bit layout: 0x1 means the model was replaced or all its properties changed, 0x2 through
     * 0x200 are one bit per watched property in onChangeProfile, and 0x400 means full
     * invalidation. Starting at -1L sets every bit, so hasPendingBindings is true from
     * construction.
     */
    private long mDirtyFlags = -1L;

    public ProfileBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 18 is the size of the bindings array, covering slots 0 to 17 as read by the private
        // constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    private ProfileBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The argument 1 is the number of observable local fields; only field 0, the ProFileVM
        // registered in setProfile, is tracked. Each cast depends on its slot number, so the slots
        // here must stay in step with sViewsWithIds and the layout's tags.
        super(bindingComponent, root, 1
            , (android.widget.FrameLayout) bindings[0]
            , (com.talvino.inner.view.chatView.TMRoundImageView) bindings[1]
            , (android.widget.FrameLayout) bindings[16]
            , (android.widget.RelativeLayout) bindings[15]
            , (android.widget.TextView) bindings[8]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.TextView) bindings[10]
            , (android.widget.FrameLayout) bindings[11]
            , (android.widget.LinearLayout) bindings[14]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[7]
            , (android.widget.RelativeLayout) bindings[13]
            , (com.talvino.inner.view.header.TMActionBar) bindings[17]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[9]
            );
        // Clears the binding tags from the tagged views once mapBindings has placed them in their
        // slots.
        this.activityGroupDetail.setTag(null);
        this.avatar.setTag(null);
        this.department.setTag(null);
        this.editSignature.setTag(null);
        this.email.setTag(null);
        this.mboundView2 = (android.widget.ImageView) bindings[2];
        this.mboundView2.setTag(null);
        this.nickName.setTag(null);
        this.nickname.setTag(null);
        this.position.setTag(null);
        this.signature.setTag(null);
        this.subPhone.setTag(null);
        // Attaches this binding to the root view so the binding can later be looked up from that
        // view.
        setRootTag(root);
        // Makes the first executeBindings fill every view even before setProfile is called; with
        // no model, the values arrive as null or false.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning rather than OR-ing replaces the initial -1L. Every mask tested in
                // executeBindings includes 0x400, so this alone rebinds all views.
                mDirtyFlags = 0x400L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any bit counts, including bits set by setProfile or onChangeProfile that no pass has
            // consumed yet.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 76 is the variable id for profile; setProfile passes the same id to
        // notifyPropertyChanged. Any other id returns false and changes nothing. A non-null value
        // that is not a ProFileVM makes the cast throw ClassCastException.
        if (76 == variableId) {
            setProfile((com.talvino.inner.util.viewmodel.ProFileVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setProfile(@Nullable com.talvino.inner.util.viewmodel.ProFileVM Profile) {
        // Registering under local field 0 replaces any earlier registration, so property events
        // from the new model reach onFieldChange with localFieldId 0.
        updateRegistration(0, Profile);
        this.mProfile = Profile;
        synchronized(this) {
            // Bit 0x1 is part of every property mask, so all model-derived views are re-read from
            // the new object, or cleared to defaults if it is null.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(76);
        // Schedules executeBindings rather than running it now, so several setter calls in a row
        // are handled in one pass.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0 exists. Events for any other index return false, which tells the
        // framework that no rebind is needed.
        switch (localFieldId) {
            case 0 :
                return onChangeProfile((com.talvino.inner.util.viewmodel.ProFileVM) object, fieldId);
        }
        return false;
    }
    /**
     * Returning true marks the event as relevant so the caller requests a rebind. Unlisted field
     * ids return false, so showPandent and showAccountPandentUrl have no bit of their own. Field
     * id 0 is the all-properties event and is treated like replacing the model.
     */
    private boolean onChangeProfile(com.talvino.inner.util.viewmodel.ProFileVM Profile, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
            // avatarUrl
            case 6: {
                synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
            // nickName
            case 64: {
                synchronized(this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
            // signature
            case 92: {
                synchronized(this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
            }
            // goneSign
            case 40: {
                synchronized(this) {
                    mDirtyFlags |= 0x10L;
                }
                return true;
            }
            // nickName2
            case 65: {
                synchronized(this) {
                    mDirtyFlags |= 0x20L;
                }
                return true;
            }
            // position
            case 75: {
                synchronized(this) {
                    mDirtyFlags |= 0x40L;
                }
                return true;
            }
            // department
            case 26: {
                synchronized(this) {
                    mDirtyFlags |= 0x80L;
                }
                return true;
            }
            // extension
            case 29: {
                synchronized(this) {
                    mDirtyFlags |= 0x100L;
                }
                return true;
            }
            // email
            case 28: {
                synchronized(this) {
                    mDirtyFlags |= 0x200L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and reset under the lock, so a change flagged while this pass runs
        // lands in the fresh mDirtyFlags and triggers another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String profileSignature = null;
        java.lang.String profileAvatarUrl = null;
        java.lang.Boolean profileGoneSign = null;
        boolean goneSign = false;
        boolean profileShowPandent = false;
        java.lang.String profilePosition = null;
        int signatureVisibility = 0;
        int pandentVisibility = 0;
        java.lang.String profileExtension = null;
        java.lang.String profileDepartment = null;
        java.lang.String profileShowAccountPandentUrl = null;
        java.lang.String profileNickName2 = null;
        java.lang.String profileEmail = null;
        java.lang.String profileNickName = null;
        int editSignatureVisibility = 0;
        // The field is read once, so the whole pass works on one model reference.
        com.talvino.inner.util.viewmodel.ProFileVM profile = mProfile;

        // 0x7ff covers bits 0x1 through 0x400, every bit this class sets on mDirtyFlags; if none
        // is set, no getter is called.
        if ((dirtyFlags & 0x7ffL) != 0) {


            // Each mask is 0x400 | 0x1 | the property's own bit. Example: an extension event sets
            // 0x100; 0x100 & 0x501 is non-zero, so getExtension runs and subPhone is updated,
            // while 0x100 & 0x405 is 0, so nickName is skipped.
            if (((dirtyFlags & 0x501L) != 0)) {

                    if (profile != null) {
                        // read profile.extension
                        profileExtension = profile.getExtension();
                    }
            }
            // The pendant values are re-read only on model replacement, an all-properties event or
            // full invalidation, because mask 0x401 has no property bit.
            if (((dirtyFlags & 0x401L) != 0)) {

                    if (profile != null) {
                        // read profile.showAccountPandentUrl
                        profileShowAccountPandentUrl = profile.showAccountPandentUrl();
                        // read profile.showPandent
                        profileShowPandent = profile.isShowPandent();
                    }
                if((dirtyFlags & 0x401L) != 0) {
                    if(profileShowPandent) {
                            dirtyFlags |= 0x10000L;
                    }
                    else {
                            dirtyFlags |= 0x8000L;
                    }
                }


                    // read profile.showPandent ? View.VISIBLE : View.GONE
                    pandentVisibility = ((profileShowPandent) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            if (((dirtyFlags & 0x481L) != 0)) {

                    if (profile != null) {
                        // read profile.department
                        profileDepartment = profile.getDepartment();
                    }
            }
            if (((dirtyFlags & 0x403L) != 0)) {

                    if (profile != null) {
                        // read profile.avatarUrl
                        profileAvatarUrl = profile.getAvatarUrl();
                    }
            }
            if (((dirtyFlags & 0x421L) != 0)) {

                    if (profile != null) {
                        // read profile.nickName2
                        profileNickName2 = profile.getNickName2();
                    }
            }
            if (((dirtyFlags & 0x601L) != 0)) {

                    if (profile != null) {
                        // read profile.email
                        profileEmail = profile.getEmail();
                    }
            }
            if (((dirtyFlags & 0x441L) != 0)) {

                    if (profile != null) {
                        // read profile.position
                        profilePosition = profile.getPosition();
                    }
            }
            if (((dirtyFlags & 0x405L) != 0)) {

                    if (profile != null) {
                        // read profile.nickName
                        profileNickName = profile.getNickName();
                    }
            }
            if (((dirtyFlags & 0x409L) != 0)) {

                    if (profile != null) {
                        // read profile.signature
                        profileSignature = profile.getSignature();
                    }
            }
            // A null goneSign, or a null model, unboxes to false, which makes signature VISIBLE
            // and editSignature GONE; true swaps them, so exactly one of the two views shows.
            if (((dirtyFlags & 0x411L) != 0)) {

                    if (profile != null) {
                        // read profile.goneSign
                        profileGoneSign = profile.getGoneSign();
                    }


                    // read safeUnbox(profile.goneSign)
                    goneSign = androidx.databinding.ViewDataBinding.safeUnbox(profileGoneSign);
                if((dirtyFlags & 0x411L) != 0) {
                    if(goneSign) {
                            dirtyFlags |= 0x1000L;
                            dirtyFlags |= 0x4000L;
                    }
                    else {
                            dirtyFlags |= 0x800L;
                            dirtyFlags |= 0x2000L;
                    }
                }


                    // read (safeUnbox(profile.goneSign)) ? View.GONE : View.VISIBLE
                    signatureVisibility = ((goneSign) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                    // read (safeUnbox(profile.goneSign)) ? View.VISIBLE : View.GONE
                    editSignatureVisibility = ((goneSign) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
        }

        // With a null model profileAvatarUrl stays null, and loadImage still receives the head_1
        // drawable resolved through AppCompatResources.
        if ((dirtyFlags & 0x403L) != 0) {

                com.talvino.inner.util.ImageUtils.loadImage(this.avatar, profileAvatarUrl, null, androidx.appcompat.content.res.AppCompatResources.getDrawable(this.avatar.getContext(), R.drawable.head_1));
        }
        if ((dirtyFlags & 0x481L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.department, profileDepartment);
        }
        // Both visibilities come from the same goneSign value and are applied together; the
        // signature text is set separately under mask 0x409.
        if ((dirtyFlags & 0x411L) != 0) {

            this.editSignature.setVisibility(editSignatureVisibility);
            this.signature.setVisibility(signatureVisibility);
        }
        if ((dirtyFlags & 0x601L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.email, profileEmail);
        }
        // Visibility is applied before loadDrawable. When showPandent is false the view is GONE,
        // but loadDrawable is still called with the URL.
        if ((dirtyFlags & 0x401L) != 0) {

            this.mboundView2.setVisibility(pandentVisibility);
            com.talvino.inner.util.ImageUtils.loadDrawable(this.mboundView2, profileShowAccountPandentUrl);
        }
        // The nickName view shows nickName2, while the nickname view below shows nickName.
        if ((dirtyFlags & 0x421L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nickName, profileNickName2);
        }
        if ((dirtyFlags & 0x405L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nickname, profileNickName);
        }
        if ((dirtyFlags & 0x441L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.position, profilePosition);
        }
        if ((dirtyFlags & 0x409L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.signature, profileSignature);
        }
        // The subPhone view shows the extension property.
        if ((dirtyFlags & 0x501L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subPhone, profileExtension);
        }
    }
}
