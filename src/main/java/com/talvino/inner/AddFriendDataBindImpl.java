/*
 * Fills an add-friend row from its AddFriendInfoVM. It chooses the group or single-contact name
 * and avatar, and it hides the department text for groups. setFriendDetail registers the view
 * model as observed field 0, so its change notifications reach onChangeFriendDetail, which sets
 * bits in mDirtyFlags; setFriendDetail and invalidateAll set bits too and then request a rebind.
 * executeBindings takes and clears the flags under the lock, computes only the values the set bits
 * call for, and writes only the views those bits cover.
 */
package com.talvino.inner;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.talvino.inner.bean.friend.AddFriendInfo;
import com.talvino.inner.util.ImageUtils;
import com.talvino.inner.util.viewmodel.AddFriendInfoVM;
import com.talvino.inner.view.chatView.TMRoundImageView;

public class AddFriendDataBindImpl extends AddFriendDataBind {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * With no id map, all four bindings slots come from the layout's tagged views: slot 0 is the
     * root, followed by the image, the name and the description.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    private final RelativeLayout mboundView0;
    /**
     * Bit 1 means a new view model or a general change to it, bit 2 means its property 3 changed,
     * and bit 4 means invalidateAll. Higher bits are set only on the local copy inside
     * executeBindings. The field starts with every bit set, so the first pass binds everything.
     */
    private long mDirtyFlags = -1L;

    public AddFriendDataBindImpl(DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private AddFriendDataBindImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1, (TMRoundImageView) bindings[1], (TextView) bindings[2], (TextView) bindings[3]);
        this.itemHeadImg.setTag((Object) null);
        this.itemNameTv.setTag((Object) null);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag((Object) null);
        this.tvAllStaffDesc.setTag((Object) null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 4L;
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
        if (32 == variableId) {
            this.setFriendDetail((AddFriendInfoVM) variable);
        } else {
            variableSet = false;
        }

        return variableSet;
    }

    public void setFriendDetail(@Nullable AddFriendInfoVM FriendDetail) {
        // Ties observation slot 0 to this view model, which is how its property changes reach
        // onFieldChange.
        this.updateRegistration(0, FriendDetail);
        this.mFriendDetail = FriendDetail;
        synchronized (this) {
            this.mDirtyFlags |= 1L;
        }

        this.notifyPropertyChanged(32);
        super.requestRebind();
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return this.onChangeFriendDetail((AddFriendInfoVM) object, fieldId);
            default:
                return false;
        }
    }

    /**
     * fieldId 0 marks the same bit as a new view model, so every value is recomputed. fieldId 3
     * marks only bit 2, which refreshes just the department text. Any other id is ignored and
     * returns false.
     */
    private boolean onChangeFriendDetail(AddFriendInfoVM object, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1L;
                return true;
            }
        } else if (fieldId == 3) {
            synchronized (this) {
                this.mDirtyFlags |= 2L;
                return true;
            }
        } else {
            return false;
        }
    }

    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        AddFriendInfoVM friendDetail = this.mFriendDetail;
        String viewDataBindingFriendDetailGetAddFriendInfoDepartmentname = null;
        boolean groupFriendDetailIsGroup = false;
        int tvAllStaffDescAndroidVisibility = 0;
        if ((dirtyFlags & 7L) != 0L) {
            AddFriendInfo viewDataBindingFriendDetailGetAddFriendInfo;
            if (friendDetail != null) {
                viewDataBindingFriendDetailGetAddFriendInfo = friendDetail.getAddFriendInfo();
            } else {
                viewDataBindingFriendDetailGetAddFriendInfo = null;
            }

            if (viewDataBindingFriendDetailGetAddFriendInfo != null) {
                viewDataBindingFriendDetailGetAddFriendInfoDepartmentname = viewDataBindingFriendDetailGetAddFriendInfo.getDepartmentname();
            }

            // Mask 5 leaves out bit 2, so a property-3 change alone never rereads isGroup, the
            // name or the avatar. For example, flags of 2 give 2 & 7 = 2, so the department is
            // reread, and 2 & 5 = 0, so the avatar and name views are left unchanged.
            if ((dirtyFlags & 5L) != 0L) {
                if (friendDetail != null) {
                    groupFriendDetailIsGroup = friendDetail.isGroup();
                }

                // Mark which of the group or single-contact getters must be evaluated below
                if (groupFriendDetailIsGroup) {
                    dirtyFlags |= 16L;
                    dirtyFlags |= 64L;
                    dirtyFlags |= 256L;
                } else {
                    dirtyFlags |= 8L;
                    dirtyFlags |= 32L;
                    dirtyFlags |= 128L;
                }

                if (groupFriendDetailIsGroup) {
                    // 8 is View.GONE; non-group rows keep 0, which is View.VISIBLE.
                    tvAllStaffDescAndroidVisibility = 8;
                }
            }
        }

        // Each getter runs only when its bit was set above: 32 and 128 for a single contact, and
        // 64 and 256 for a group.
        String friendDetailDisplayName = null;
        if ((dirtyFlags & 32L) != 0L) {
            if (friendDetail != null) {
                friendDetailDisplayName = friendDetail.displayName();
            }
        }

        String friendDetailAvatarUrl = null;
        if ((dirtyFlags & 128L) != 0L) {
            if (friendDetail != null) {
                friendDetailAvatarUrl = friendDetail.avatarUrl();
            }
        }

        String friendDetailAvatarGroupUrl = null;
        if ((dirtyFlags & 256L) != 0L) {
            if (friendDetail != null) {
                friendDetailAvatarGroupUrl = friendDetail.avatarGroupUrl();
            }
        }

        String friendDetailDisplayGroupName = null;
        if ((dirtyFlags & 64L) != 0L) {
            if (friendDetail != null) {
                friendDetailDisplayGroupName = friendDetail.displayGroupName();
            }
        }

        String avatar;
        String name;

        // When isGroup was not read it stays false, so a null view model takes the single-contact
        // branch and ends with a null name and avatar.
        if ((dirtyFlags & 5L) != 0L) {
            if (!groupFriendDetailIsGroup) {
                avatar = friendDetailAvatarUrl;
            } else {
                avatar = friendDetailAvatarGroupUrl;
            }

            if (!groupFriendDetailIsGroup) {
                name = friendDetailDisplayName;
            } else {
                name = friendDetailDisplayGroupName;
            }
        } else {
            name = null;
            avatar = null;
        }

        if ((dirtyFlags & 5L) != 0L) {
            // The head_1 drawable is passed for both of the loader's drawable arguments, and
            // avatar may be null here.
            ImageUtils.loadImage(this.itemHeadImg, avatar, AppCompatResources.getDrawable(this.itemHeadImg.getContext(), R.drawable.head_1), AppCompatResources.getDrawable(this.itemHeadImg.getContext(), R.drawable.head_1));
            TextViewBindingAdapter.setText(this.itemNameTv, name);
            this.tvAllStaffDesc.setVisibility(tvAllStaffDescAndroidVisibility);
        }

        if ((dirtyFlags & 7L) != 0L) {
            TextViewBindingAdapter.setText(this.tvAllStaffDesc, viewDataBindingFriendDetailGetAddFriendInfoDepartmentname);
        }

    }
}
