/*
 * Binds a RecordSearchInfoVm to the item_record_search layout: the avatar image, message content,
 * display name and message time all come from the model. Any model change uses one bit, 0x1, and
 * invalidation uses 0x2. Every pass that runs therefore rereads all four values and rewrites all
 * four views. Setting the model, or a whole-object notification from it, marks the bit and
 * schedules executeBindings.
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
import com.talvino.inner.util.viewmodel.RecordSearchInfoVm;

public class ItemRecordBindingImpl extends ItemRecordBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only the bottom divider is looked up by id, into slot 5; the other five slots come from
        // the layout's binding tags.
        sViewsWithIds.put(R.id.item_chat_bottom_diver, 5);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public ItemRecordBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ItemRecordBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order differs from the parameter order: message content is slot 4, name is slot 3
        // and time is slot 2.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[5]
            , (com.talvino.inner.view.chatView.TMRoundImageView) bindings[1]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            );
        this.itemChatHeadImg.setTag(null);
        this.itemChatMsgContent.setTag(null);
        this.itemChatNameTv.setTag(null);
        this.itemChatTime.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the all-ones start value with 0x2, which the 0x3 mask in
                // executeBindings matches, so the first pass fills every view.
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
        // Returns false, with no effect, for any id other than the one setRecordInfoVm notifies.
        boolean variableSet = true;
        // 77: recordInfoVm
        if (77 == variableId) {
            setRecordInfoVm((RecordSearchInfoVm) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setRecordInfoVm(@Nullable RecordSearchInfoVm RecordInfoVm) {
        // Moves observation slot 0 to the new model so its notifications reach onFieldChange.
        updateRegistration(0, RecordInfoVm);
        this.mRecordInfoVm = RecordInfoVm;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(77);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeRecordInfoVm((RecordSearchInfoVm) object, fieldId);
        }
        return false;
    }
    /**
     * Only a whole-object notification (field id 0) marks the binding dirty; a notification for a
     * single property returns false and triggers no rebind.
     */
    private boolean onChangeRecordInfoVm(RecordSearchInfoVm RecordInfoVm, int fieldId) {
        // 0: all properties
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
        long dirtyFlags = 0;
        // Copying and clearing under the lock lets changes made during the pass set fresh bits for
        // another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.talvino.inner.util.viewmodel.RecordSearchInfoVm recordInfoVm = mRecordInfoVm;
        java.lang.String recordInfoVmShowName = null;
        java.lang.String recordInfoVmAvatarUrl = null;
        android.text.SpannableString recordInfoVmMsgContent = null;
        java.lang.String recordInfoVmMessageTime = null;

        if ((dirtyFlags & 0x3L) != 0) {



                // With a null model all four values stay null, so each text view is set to null
                // and ImageUtils.loadImage receives a null URL.
                if (recordInfoVm != null) {
                    // read recordInfoVm.showName
                    recordInfoVmShowName = recordInfoVm.showName();
                    // read recordInfoVm.msgContent
                    recordInfoVmMsgContent = recordInfoVm.getMsgContent();
                    // read recordInfoVm.avatarUrl
                    recordInfoVmAvatarUrl = recordInfoVm.avatarUrl();
                    // read recordInfoVm.messageTime
                    recordInfoVmMessageTime = recordInfoVm.messageTime();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {

                // head_1 is passed for both drawable arguments.
                ImageUtils.loadImage(this.itemChatHeadImg, recordInfoVmAvatarUrl, AppCompatResources.getDrawable(this.itemChatHeadImg.getContext(), R.drawable.head_1), AppCompatResources.getDrawable(this.itemChatHeadImg.getContext(), R.drawable.head_1));
            // The message content is a SpannableString, so spans the model attached to it reach
            // the text view.
            TextViewBindingAdapter.setText(this.itemChatMsgContent, recordInfoVmMsgContent);
            TextViewBindingAdapter.setText(this.itemChatNameTv, recordInfoVmShowName);
            TextViewBindingAdapter.setText(this.itemChatTime, recordInfoVmMessageTime);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): recordInfoVm
        flag 1 (0x2L): null
    flag mapping end*/
}
