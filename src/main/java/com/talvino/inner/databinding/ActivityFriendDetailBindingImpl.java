/*
 * Fills the friend detail screen from a FriendDetailVM and keeps it current. The constructor maps
 * the layout's views into a 23-slot array, hands them to ActivityFriendDetailBinding and calls
 * invalidateAll so that a first bind is scheduled. setFriendDetail and change callbacks from the
 * registered model set bits in mDirtyFlags under the instance lock and request a rebind.
 * executeBindings later takes and clears those bits and, if 0x1 or 0x2 is among them, reads every
 * model value and writes it to the views. mDirtyFlags is the state shared by the setters, the
 * change callback and executeBindings.
 */
package com.talvino.inner.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.ViewDataBinding;

import com.talvino.inner.R;
import com.talvino.inner.util.ImageUtils;
import com.talvino.inner.util.viewmodel.FriendDetailVM;

public class ActivityFriendDetailBindingImpl extends ActivityFriendDetailBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // There are no included layouts; sViewsWithIds lists the views found by their android id
        // rather than by a binding tag, each with a fixed slot (13 to 22) in the bindings array.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.scrollView_detail, 13);
        sViewsWithIds.put(R.id.activity_group_detail, 14);
        sViewsWithIds.put(R.id.frame_01, 15);
        sViewsWithIds.put(R.id.image_bg, 16);
        sViewsWithIds.put(R.id.set_image_src, 17);
        sViewsWithIds.put(R.id.group_detail, 18);
        sViewsWithIds.put(R.id.avatar_frame, 19);
        sViewsWithIds.put(R.id.detail_friend, 20);
        sViewsWithIds.put(R.id.sendMsg, 21);
        sViewsWithIds.put(R.id.sf_header, 22);
    }
    /**
     * The root FrameLayout (slot 0) and the ImageView in slot 2 that executeBindings fills from
     * showPandentUrl have no field in the parent class, so they are kept here.
     */
    @NonNull
    private final android.widget.FrameLayout mboundView0;
    @NonNull
    private final android.widget.ImageView mboundView2;

    public ActivityFriendDetailBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 23 is the slot count: indices 0 to 12 hold tagged views with bound expressions, and 13
        // to 22 hold the id-only views from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds));
    }
    private ActivityFriendDetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed local fields: only friendDetail, as id 0. Slots are
        // passed positionally in the parent's parameter order, so a slot number and its cast must
        // change together with the layout.
        super(bindingComponent, root, 1
            , (android.widget.LinearLayout) bindings[14]
            , (com.talvino.inner.view.chatView.TMRoundImageView) bindings[1]
            , (android.widget.FrameLayout) bindings[19]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[9]
            , (android.widget.LinearLayout) bindings[20]
            , (android.widget.TextView) bindings[11]
            , (android.widget.FrameLayout) bindings[15]
            , (android.widget.LinearLayout) bindings[18]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[6]
            , (android.widget.LinearLayout) bindings[5]
            , (com.talvino.inner.view.HeadZoomScrollView) bindings[13]
            , (android.widget.TextView) bindings[21]
            , (android.widget.RelativeLayout) bindings[17]
            , (com.talvino.inner.view.header.TMActionBar) bindings[22]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[10]
            );
        // The tagged views (slots 0 to 12) have been located by now, so their tags are reset to
        // null.
        this.avatar.setTag(null);
        this.deleteOrAddFriend.setTag(null);
        this.department.setTag(null);
        this.email.setTag(null);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (android.widget.ImageView) bindings[2];
        this.mboundView2.setTag(null);
        this.nickName.setTag(null);
        this.nickname.setTag(null);
        this.position.setTag(null);
        this.remark.setTag(null);
        this.remarkLayout.setTag(null);
        this.signature.setTag(null);
        this.subPhone.setTag(null);
        // setRootTag lets the root view be mapped back to this binding. invalidateAll comes last,
        // after every field is assigned, because it schedules executeBindings, which reads those
        // fields.
        setRootTag(root);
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
        // An unknown id leaves the binding untouched and returns false; a value of the wrong type
        // for id 32 throws ClassCastException at the cast.
        boolean variableSet = true;
        // 32 is the binding id of the friendDetail variable
        if (32 == variableId) {
            setFriendDetail((FriendDetailVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setFriendDetail(@Nullable FriendDetailVM FriendDetail) {
        // Registers a listener on the new model as local field 0 and drops the one on the previous
        // model, so later property changes from the model arrive in onFieldChange.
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
        switch (localFieldId) {
            case 0 :
                return onChangeFriendDetail((FriendDetailVM) object, fieldId);
        }
        return false;
    }
    private boolean onChangeFriendDetail(FriendDetailVM FriendDetail, int fieldId) {
        // Returning true tells the base class to schedule a rebind; any fieldId other than 0
        // returns false and leaves mDirtyFlags unchanged.
        switch (fieldId) {
            // 0: any property of the view model changed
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
        // Takes and clears the flags in one locked step, so a change that arrives while the views
        // are being updated sets fresh bits and causes another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These are the defaults used when the model is null: strings stay null and booleans
        // false. A null model therefore gives empty texts, hides the remark row and the slot-2
        // image (GONE), and shows add_friend in title_bule on the button.
        java.lang.String friendDetailTelePhone = null;
        int friendDetailVMShowRemark = 0;
        java.lang.String friendDetailSignature = null;
        java.lang.String friendDetailNameWithUserAliasAndNo = null;
        boolean friendDetailVMGetFriendRel = false;
        java.lang.String friendDetailEmail = null;
        java.lang.String friendDetailDuty = null;
        java.lang.String friendDetailRemark = null;
        int friendDetailVMShowReShowPandent = 0;
        int friendDetailVMGetFriendRelDeleteOrAddFriendAndroidColorRedTitleBule = 0;
        java.lang.String friendDetailNameWithUserAlias = null;
        java.lang.String friendDetailVMAvatarUrl = null;
        FriendDetailVM friendDetail = mFriendDetail;
        java.lang.String friendDetailDepartName = null;
        boolean friendDetailVMGetFriendReFriendDeleteFr = false;
        java.lang.String friendDetailShowPandentUrl = null;
        boolean friendDetailVMShowPandent = false;

        // 0x3 covers bit 0x1 (model replaced or changed) and bit 0x2 (full rebind); with neither
        // set, this method touches no view.
        if ((dirtyFlags & 0x3L) != 0) {
            // Every value is read from the model once, here; with a null model the getters are
            // skipped and the defaults above stand.
            if (friendDetail != null) {
                friendDetailTelePhone = friendDetail.getTelePhone();
                friendDetailVMGetFriendRel = friendDetail.isFriendRel();
                friendDetailEmail = friendDetail.getEmail();
                friendDetailVMGetFriendReFriendDeleteFr = friendDetail.isFriendRel();
                friendDetailSignature = friendDetail.getSignature();
                friendDetailDuty = friendDetail.getDuty();
                friendDetailNameWithUserAliasAndNo = friendDetail.getNameWithUserAliasAndNo();
                friendDetailNameWithUserAlias = friendDetail.getNameWithUserAlias();
                friendDetailVMAvatarUrl = friendDetail.avatarUrl();
                friendDetailDepartName = friendDetail.getDepartName();
                friendDetailShowPandentUrl = friendDetail.showPandentUrl();
                friendDetailRemark = friendDetail.getRemark();
                friendDetailVMShowPandent = friendDetail.isShowPandent();
            }
        if((dirtyFlags & 0x3L) != 0) {
            if(friendDetailVMGetFriendRel) {
                    dirtyFlags |= 0x80L;
            }
            else {
                    dirtyFlags |= 0x40L;
            }
        }
        if((dirtyFlags & 0x3L) != 0) {
            if(friendDetailVMGetFriendReFriendDeleteFr) {
                    dirtyFlags |= 0x20L;
                    dirtyFlags |= 0x200L;
            }
            else {
                    dirtyFlags |= 0x10L;
                    dirtyFlags |= 0x100L;
            }
        }
        if((dirtyFlags & 0x3L) != 0) {
            if(friendDetailVMShowPandent) {
                    dirtyFlags |= 0x8L;
            }
            else {
                    dirtyFlags |= 0x4L;
            }
        }

                // the remark row is only shown for friends
                friendDetailVMShowRemark = ((friendDetailVMGetFriendRel) ? (View.VISIBLE) : (View.GONE));
                // These are resource ids, not colors: true picks R.color.red and false
                // R.color.title_bule, and getColorFromResource resolves the id further down.
                // Example: isFriendRel true gives red text reading delete_friend; false gives
                // title_bule text reading add_friend.
                friendDetailVMGetFriendRelDeleteOrAddFriendAndroidColorRedTitleBule = ((friendDetailVMGetFriendReFriendDeleteFr) ? (R.color.red) : (R.color.title_bule));
                // isShowPandent true makes the slot-2 image VISIBLE; false, or a null model, makes
                // it GONE.
                friendDetailVMShowReShowPandent = ((friendDetailVMShowPandent) ? (View.VISIBLE) : (View.GONE));
        }

        if ((dirtyFlags & 0x3L) != 0) {
            // Passes the head_1 drawable for both drawable arguments of ImageUtils.loadImage; the
            // avatar is reloaded on every pass with 0x1 or 0x2 set, even when the URL has not
            // changed.
            ImageUtils.loadImage(this.avatar, friendDetailVMAvatarUrl, AppCompatResources.getDrawable(this.avatar.getContext(), R.drawable.head_1), AppCompatResources.getDrawable(this.avatar.getContext(), R.drawable.head_1));
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.deleteOrAddFriend, ((friendDetailVMGetFriendReFriendDeleteFr) ? (this.deleteOrAddFriend.getResources().getString(R.string.delete_friend)) : (this.deleteOrAddFriend.getResources().getString(R.string.add_friend))));
            this.deleteOrAddFriend.setTextColor(getColorFromResource(this.deleteOrAddFriend, friendDetailVMGetFriendRelDeleteOrAddFriendAndroidColorRedTitleBule));
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.department, friendDetailDepartName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.email, friendDetailEmail);
            // Visibility is applied first, and loadDrawable runs on every such pass whatever that
            // visibility is.
            this.mboundView2.setVisibility(friendDetailVMShowReShowPandent);
            ImageUtils.loadDrawable(this.mboundView2, friendDetailShowPandentUrl);
            // nickName receives the name with alias and number, and nickname receives the name
            // with alias only.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nickName, friendDetailNameWithUserAliasAndNo);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nickname, friendDetailNameWithUserAlias);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.position, friendDetailDuty);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.remark, friendDetailRemark);
            this.remarkLayout.setVisibility(friendDetailVMShowRemark);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.signature, friendDetailSignature);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subPhone, friendDetailTelePhone);
        }
    }
    // 0x1: friendDetail changed, 0x2: full rebind requested
    private long mDirtyFlags = 0xffffffffffffffffL;
}
