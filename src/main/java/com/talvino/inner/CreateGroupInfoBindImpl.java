/*
 * Binds a FriendInfoVM to one row. Its name, avatar, existing flag and check flag decide the text,
 * the image, which of two icons shows and the select drawable. setFriendDetail registers the model
 * as observable slot 0, raises dirty bit 0x1 and requests a rebind, and a whole-object
 * notification from the model raises that bit again through onFieldChange. executeBindings
 * snapshots and clears the bits under the lock, reads the four values once and pushes the derived
 * state into the views. The positions are only stored for their getters.
 */
package com.talvino.inner;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;

import com.talvino.tm_mid_transform_lib.viewmodel.friend.FriendInfoVM;

public class CreateGroupInfoBindImpl extends CreateGroupInfoBind  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Both null: no included layouts and no views found by id alone, so all five slots are
        // views that take part in bindings.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public CreateGroupInfoBindImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private CreateGroupInfoBindImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 1 reserves slot 0 for the observed friend model. Array slots map as 4
        // marker icon, 1 avatar, 2 name, 3 select icon, which differs from the constructor's
        // parameter order.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[4]
            , (com.talvino.inner.view.chatView.TMRoundImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.ImageView) bindings[3]
            );
        this.hasSelectedIcon.setTag(null);
        this.itemHeadImg.setTag(null);
        this.itemNameTv.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.selectIcon.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 is the full-refresh bit and falls inside the 0x9 mask, so the first pass
                // draws the row even with no friend set.
                mDirtyFlags = 0x8L;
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
        // Ids 10, 53 and 32 belong to this layout, and 32 is the id setFriendDetail announces.
        // Unknown ids return false; a value of the wrong type fails its cast.
        if (10 == variableId) {
            setChildPosition((Integer) variable);
        }
        else if (53 == variableId) {
            setGroupPosition((Integer) variable);
        }
        else if (32 == variableId) {
            setFriendDetail((FriendInfoVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setChildPosition(@Nullable Integer ChildPosition) {
        // Store only: it sets no dirty bit and is not read when binding.
        this.mChildPosition = ChildPosition;
    }

    @Override
    public void setGroupPosition(@Nullable Integer GroupPosition) {
        // Same store-only handling as the child position.
        this.mGroupPosition = GroupPosition;
    }

    @Override
    public void setFriendDetail(@Nullable FriendInfoVM FriendDetail) {
        // The model is registered before it is stored and the rebind requested, so the binding
        // already listens to the new friend in slot 0 when the pass reads it.
        updateRegistration(0, FriendDetail);
        this.mFriendDetail = FriendDetail;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(32);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only observed field; other slots return false and request no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeFriendDetail((FriendInfoVM) object, fieldId);
        }
        return false;
    }
    private boolean onChangeFriendDetail(FriendInfoVM FriendDetail, int fieldId) {
        // Only a whole-object notification (BR._all) marks the row dirty. A notification for a
        // single property id returns false, because the reads below do not track individual
        // property ids.
        if (fieldId == BR._all) {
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
        java.lang.String friendDetailAvatarUrl = null;
        int friendDetailHasExistedVISIBLEGONE = 0;
        int friendDetailHasExistedGONEVISIBLE = 0;
        Drawable friendDetailCheckSelectIconDrawable = null;
        java.lang.String friendDetailDisplayName = null;
        boolean friendDetailHasExisted = false;
        boolean friendDetailCheck = false;
        synchronized(this) {
            // Taking and clearing the bits in one locked step means a change made during the view
            // updates is kept for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.talvino.tm_mid_transform_lib.viewmodel.friend.FriendInfoVM friendDetail = mFriendDetail;

        if ((dirtyFlags & 0x9L) != 0) {
                // A null friend leaves the defaults: no name, no url, not existing and unchecked.
                // That hides the marker, shows the select icon and gives it the unselected
                // drawable.
                if (friendDetail != null) {
                    // read friendDetail.displayName()
                    friendDetailDisplayName = friendDetail.displayName();
                    // read friendDetail.avatarUrl()
                    friendDetailAvatarUrl = friendDetail.avatarUrl();
                    // read friendDetail.hasExisted
                    friendDetailHasExisted = friendDetail.isHasExisted();
                    // read friendDetail.check
                    friendDetailCheck = friendDetail.isCheck();
                }
            if ((dirtyFlags & 0x9L) != 0) {
                if (friendDetailHasExisted) {
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x100L;
                }
            }
            if ((dirtyFlags & 0x9L) != 0) {
                if (friendDetailCheck) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }
                // friends already in the group show the marker instead of the select icon
                friendDetailHasExistedVISIBLEGONE = friendDetailHasExisted ? View.VISIBLE : View.GONE;
                friendDetailHasExistedGONEVISIBLE = friendDetailHasExisted ? View.GONE : View.VISIBLE;
                // select icon drawable follows the check state
                friendDetailCheckSelectIconDrawable = AppCompatResources.getDrawable(selectIcon.getContext(), friendDetailCheck ? R.drawable.userselected : R.drawable.userunselected);
        }
        if ((dirtyFlags & 0x9L) != 0) {
            // Example: hasExisted false with check true gives marker GONE and select icon VISIBLE
            // with the userselected drawable.
            this.hasSelectedIcon.setVisibility(friendDetailHasExistedVISIBLEGONE);
            // The avatar url, which may be null, goes to ImageUtils.loadImage with head_1 passed
            // for both of its drawable arguments.
            com.talvino.inner.util.ImageUtils.loadImage(this.itemHeadImg, friendDetailAvatarUrl, AppCompatResources.getDrawable(this.itemHeadImg.getContext(), R.drawable.head_1), AppCompatResources.getDrawable(this.itemHeadImg.getContext(), R.drawable.head_1));
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.itemNameTv, friendDetailDisplayName);
            this.selectIcon.setVisibility(friendDetailHasExistedGONEVISIBLE);
            ImageViewBindingAdapter.setImageDrawable(this.selectIcon, friendDetailCheckSelectIconDrawable);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
