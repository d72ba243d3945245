/*
 * Binds an OfficialInfoVm to the item_official layout: the head image gets the model's head URL,
 * two text views get its name and sign, and the notify icon is shown or hidden by its showNotify
 * flag. Setting the model, or a property notification from it, sets bits in mDirtyFlags and
 * requests a rebind. executeBindings later takes and clears those bits and updates only the views
 * whose bits are set. A full invalidation (0x20) or a model swap (0x1) touches every view.
 */
package com.talvino.inner;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.talvino.inner.util.ImageUtils;

public class ItemOfficialBindingImpl extends ItemOfficialBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Only the bottom divider is found by id, into slot 5 of the six-slot bindings array;
        // slots 0 to 4 are filled from the layout's binding tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.item_chat_bottom_diver, 5);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public ItemOfficialBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ItemOfficialBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[5]
            , (com.talvino.inner.view.chatView.TMRoundImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageView) bindings[4]
            );
        // Clears the binding tags that mapBindings read from each mapped view.
        this.itemChatHeadImg.setTag(null);
        this.itemChatNameTv.setTag(null);
        this.itemChatSign.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.notifyShield.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment, not OR, replaces the initial all-ones value; 0x20 is inside every
                // mask in executeBindings, so the next pass rewrites all four bound views.
                mDirtyFlags = 0x20L;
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
        // Only the id that the setter also notifies is accepted; any other id returns false and
        // changes nothing.
        boolean variableSet = true;
        // 68: officialInfoVm
        if (68 == variableId) {
            setOfficialInfoVm((com.talvino.tm_mid_transform_lib.viewmodel.pubnum.OfficialInfoVm) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setOfficialInfoVm(@Nullable com.talvino.tm_mid_transform_lib.viewmodel.pubnum.OfficialInfoVm OfficialInfoVm) {
        // Moves observation slot 0 to the new model, so its property notifications reach
        // onFieldChange.
        updateRegistration(0, OfficialInfoVm);
        this.mOfficialInfoVm = OfficialInfoVm;
        synchronized(this) {
            // Bit 0x1 is part of every mask, so a new or null model refreshes all views. With
            // null, every getter read is skipped, which leaves null texts, showNotify false and a
            // null URL.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(68);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeOfficialInfoVm((com.talvino.tm_mid_transform_lib.viewmodel.pubnum.OfficialInfoVm) object, fieldId);
        }
        return false;
    }
    /**
     * Maps each property id to its own bit and returns true so the base class requests a rebind;
     * unknown ids return false. For example, a name change (70) sets 0x4, which only the 0x25 mask
     * matches, so only the name text is reset.
     */
    private boolean onChangeOfficialInfoVm(com.talvino.tm_mid_transform_lib.viewmodel.pubnum.OfficialInfoVm OfficialInfoVm, int fieldId) {
        // 0: all properties
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // 67: officialHeadUrl
        else if (fieldId == 67) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // 70: officialName
        else if (fieldId == 70) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // 71: officialSign
        else if (fieldId == 71) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // 86: showNotify
        else if (fieldId == 86) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Flags are copied and cleared under the lock. A change that arrives while the views are
        // being updated therefore sets fresh bits for a later pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String officialHeadUrl = null;
        boolean showNotify = false;
        com.talvino.tm_mid_transform_lib.viewmodel.pubnum.OfficialInfoVm officialInfoVm = mOfficialInfoVm;
        java.lang.String officialName = null;
        int officialInfoVmIsShowNotifyViewVISIBLEViewGONE = 0;
        java.lang.String officialSign = null;

        // 0x3f covers all six bits; each inner mask combines 0x1, 0x20 and the one property bit
        // that its view depends on.
        if ((dirtyFlags & 0x3fL) != 0) {


            // 0x31 is 0x1, 0x10 and 0x20: a model swap, an invalidation or a showNotify change.
            // With no model, showNotify stays false and the icon resolves to GONE.
            if ((dirtyFlags & 0x31L) != 0) {

                    if (officialInfoVm != null) {
                        // read officialInfoVm.showNotify
                        showNotify = officialInfoVm.isShowNotify();
                    }
                if((dirtyFlags & 0x31L) != 0) {
                    if(showNotify) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }


                    // read officialInfoVm.showNotify ? View.VISIBLE : View.GONE
                    officialInfoVmIsShowNotifyViewVISIBLEViewGONE = ((showNotify) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            if ((dirtyFlags & 0x23L) != 0) {

                    if (officialInfoVm != null) {
                        // read officialInfoVm.officialHeadUrl
                        officialHeadUrl = officialInfoVm.getOfficialHeadUrl();
                    }
            }
            if ((dirtyFlags & 0x25L) != 0) {

                    if (officialInfoVm != null) {
                        // read officialInfoVm.officialName
                        officialName = officialInfoVm.getOfficialName();
                    }
            }
            if ((dirtyFlags & 0x29L) != 0) {

                    if (officialInfoVm != null) {
                        // read officialInfoVm.officialSign
                        officialSign = officialInfoVm.getOfficialSign();
                    }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x23L) != 0) {

                // The same officialhead drawable is passed for both drawable arguments of
                // ImageUtils.loadImage.
                ImageUtils.loadImage(this.itemChatHeadImg, officialHeadUrl, AppCompatResources.getDrawable(this.itemChatHeadImg.getContext(), R.drawable.officialhead), AppCompatResources.getDrawable(this.itemChatHeadImg.getContext(), R.drawable.officialhead));
        }
        if ((dirtyFlags & 0x25L) != 0) {

            TextViewBindingAdapter.setText(this.itemChatNameTv, officialName);
        }
        if ((dirtyFlags & 0x29L) != 0) {

            TextViewBindingAdapter.setText(this.itemChatSign, officialSign);
        }
        if ((dirtyFlags & 0x31L) != 0) {

            this.notifyShield.setVisibility(officialInfoVmIsShowNotifyViewVISIBLEViewGONE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): officialInfoVm._all
        flag 1 (0x2L): officialInfoVm.officialHeadUrl
        flag 2 (0x4L): officialInfoVm.officialName
        flag 3 (0x8L): officialInfoVm.officialSign
        flag 4 (0x10L): officialInfoVm.showNotify
        flag 5 (0x20L): null
    flag mapping end*/
}
