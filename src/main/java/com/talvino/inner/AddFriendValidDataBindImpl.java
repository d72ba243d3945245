/*
 * Binds one FriendDetailVM to a friend-validation layout, showing its nick name in a text view and
 * its avatar in a round image view. Setting the variable, or an all-properties change on it,
 * raises bit 0x1 of mDirtyFlags, and invalidateAll sets bit 0x2; both paths then request a rebind.
 * executeBindings takes and clears the flags and, when either bit was set, reads the model once
 * and pushes both values to the views. The flags are the state every method here shares, so they
 * are only read or written inside synchronized(this).
 */
package com.talvino.inner;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.talvino.inner.view.chatView.TMRoundImageView;
import com.talvino.inner.view.header.TMActionBar;

public class AddFriendValidDataBindImpl extends AddFriendValidDataBind  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Values are slots in the bindings array, so slots 3 to 6 are found through these view
        // ids. Slots 0 to 2 have no entry here and are found through the layout's binding tags
        // instead.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.sf_header, 3);
        sViewsWithIds.put(R.id.friend_lin, 4);
        sViewsWithIds.put(R.id.add_friend_remark, 5);
        sViewsWithIds.put(R.id.add_friend_char_count, 6);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public AddFriendValidDataBindImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 7 must cover every slot: 0 root, 1 head image, 2 name text, and 3 to 6 from
        // the id table above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private AddFriendValidDataBindImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed local fields; index 0 is the view model registered in
        // setFriendValidDetail.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[6]
            , (TMRoundImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.EditText) bindings[5]
            , (android.widget.LinearLayout) bindings[4]
            , (TMActionBar) bindings[3]
            );
        // Only the tag-found views get their tags cleared once located; the root's tag is then set
        // by setRootTag.
        this.addFriendHeadImg.setTag(null);
        this.addFriendNameTv.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Schedules a first pass, so the views are filled even before any model is set, with null
        // values in that case.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than OR-ing, so any pending 0x1 is replaced by 0x2. The
                // views still all refresh, because executeBindings tests the mask 0x3.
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
            // Any other id returns false, so callers can tell this layout has no such variable. A
            // matching id with an object of another type throws ClassCastException at the cast.
            if (BR.friendValidDetail == variableId) {
                setFriendValidDetail((com.talvino.inner.util.viewmodel.FriendDetailVM) variable);
            }
            else {
                variableSet = false;
            }
        return variableSet;
    }

    @Override
    public void setFriendValidDetail(@Nullable com.talvino.inner.util.viewmodel.FriendDetailVM FriendValidDetail) {
        // Moves the change listener to the new model before it is stored, so later notifications
        // from the old model no longer reach onFieldChange.
        updateRegistration(0, FriendValidDetail);
        this.mFriendValidDetail = FriendValidDetail;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.friendValidDetail);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeFriendValidDetail((com.talvino.inner.util.viewmodel.FriendDetailVM) object, fieldId);
        }
        return false;
    }
    /**
     * Only BR._all (0) marks the views dirty and returns true. A change reported for a single
     * property, such as fieldId 64 (BR.nickName), returns false and leaves the views as they are.
     */
    private boolean onChangeFriendValidDetail(com.talvino.inner.util.viewmodel.FriendDetailVM FriendValidDetail, int fieldId) {
        switch (fieldId) {
            case BR._all: {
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
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing in one locked step means a change that arrives while the views
            // are being set raises a fresh bit and causes another pass, so it is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        java.lang.String friendValidDetailName = null;
        java.lang.String friendValidDetailAvatarUrl = null;
        com.talvino.inner.util.viewmodel.FriendDetailVM friendValidDetail = mFriendValidDetail;

        if ((dirtyFlags & 0x3L) != 0) {



                // With no model, both locals stay null, so the name text is set to null and a null
                // URL goes to the image loader.
                if (friendValidDetail != null) {
                    // read friendValidDetail.getNickName()
                    friendValidDetailName = friendValidDetail.getNickName();
                    // read friendValidDetail.avatarUrl()
                    friendValidDetailAvatarUrl = friendValidDetail.avatarUrl();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // The head_1 drawable is passed for both drawable arguments of the loader.
            com.talvino.inner.util.ImageUtils.loadImage(this.addFriendHeadImg, friendValidDetailAvatarUrl, androidx.appcompat.content.res.AppCompatResources.getDrawable(addFriendHeadImg.getContext(), R.drawable.head_1), androidx.appcompat.content.res.AppCompatResources.getDrawable(addFriendHeadImg.getContext(), R.drawable.head_1));
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.addFriendNameTv, friendValidDetailName);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): friendValidDetail
        flag 1 (0x2L): null
    flag mapping end*/
}
