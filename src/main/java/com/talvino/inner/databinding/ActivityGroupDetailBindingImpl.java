/*
 * Binds a GroupDetailVm to the group detail screen. The constructor has mapBindings fill a 46-slot
 * view array and passes the views to the superclass. setGroupdetail stores and observes the model,
 * and executeBindings copies the model's strings and flags into texts, visibilities and avatar
 * images. Pending work lives in mDirtyFlags: bit 0x1 means the model was replaced or reported a
 * change, and bit 0x2 means a full invalidation. Each setter sets its bit and asks for a rebind;
 * executeBindings takes and clears the flags under the object's lock, then reads the model once.
 */
package com.talvino.inner.databinding;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.talvino.inner.R;
import com.talvino.inner.util.ImageUtils;

/**
 * Beyond the views held by ActivityGroupDetailBinding, this class keeps only the root FrameLayout;
 * mGroupdetail and the typed view fields it writes are inherited.
 */
public class ActivityGroupDetailBindingImpl extends ActivityGroupDetailBinding  {

    /**
     * Null because the layout has no included layouts to bind.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps each view id to its slot in the array that mapBindings fills.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 18–45 are assigned here. Slots 0–17 are absent from this table, and slot 0 is read
        // back as mboundView0.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.scrollView_detail_group, 18);
        sViewsWithIds.put(R.id.activity_group_detail, 19);
        sViewsWithIds.put(R.id.frame_01, 20);
        sViewsWithIds.put(R.id.image_bg, 21);
        sViewsWithIds.put(R.id.set_image_src, 22);
        sViewsWithIds.put(R.id.group_detail, 23);
        sViewsWithIds.put(R.id.group_file, 24);
        sViewsWithIds.put(R.id.group_file_left, 25);
        sViewsWithIds.put(R.id.group_manager, 26);
        sViewsWithIds.put(R.id.group_user_layout, 27);
        sViewsWithIds.put(R.id.group_user_left, 28);
        sViewsWithIds.put(R.id.group_user_lin, 29);
        sViewsWithIds.put(R.id.my_groupnick_rel, 30);
        sViewsWithIds.put(R.id.group_nickname_text, 31);
        sViewsWithIds.put(R.id.nick_name_left, 32);
        sViewsWithIds.put(R.id.group_remark_rel, 33);
        sViewsWithIds.put(R.id.group_remark_text, 34);
        sViewsWithIds.put(R.id.group_remark_left, 35);
        sViewsWithIds.put(R.id.group_signature_rel, 36);
        sViewsWithIds.put(R.id.group_signature_text, 37);
        sViewsWithIds.put(R.id.group_signature_left, 38);
        sViewsWithIds.put(R.id.group_operate_manage_left, 39);
        sViewsWithIds.put(R.id.msg_remind_rel, 40);
        sViewsWithIds.put(R.id.msg_remind, 41);
        sViewsWithIds.put(R.id.sb_group_detail_top, 42);
        sViewsWithIds.put(R.id.search_group_record, 43);
        sViewsWithIds.put(R.id.clear_group_record, 44);
        sViewsWithIds.put(R.id.sf_header, 45);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    public ActivityGroupDetailBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 46 is the slot count, one more than the highest index (45) used in sViewsWithIds, so
        // every mapped view has a place in the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 46, sIncludes, sViewsWithIds));
    }
    /**
     * Reached only through the public constructor, so bindings is always the array mapBindings
     * filled. The 1 passed to super is the number of observable local fields, matching the single
     * registration slot 0 that setGroupdetail uses.
     */
    private ActivityGroupDetailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (android.widget.LinearLayout) bindings[19]
            , (android.widget.TextView) bindings[16]
            , (android.widget.ImageView) bindings[10]
            , (com.talvino.inner.view.chatView.TMRoundImageView) bindings[1]
            , (com.talvino.inner.view.chatView.TMRoundImageView) bindings[7]
            , (com.talvino.inner.view.chatView.TMRoundImageView) bindings[8]
            , (com.talvino.inner.view.chatView.TMRoundImageView) bindings[9]
            , (android.widget.TextView) bindings[44]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.FrameLayout) bindings[20]
            , (android.widget.LinearLayout) bindings[23]
            , (android.widget.RelativeLayout) bindings[24]
            , (android.widget.ImageView) bindings[25]
            , (android.widget.LinearLayout) bindings[26]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[31]
            , (android.widget.TextView) bindings[5]
            , (android.widget.ImageView) bindings[39]
            , (android.widget.RelativeLayout) bindings[15]
            , (android.widget.TextView) bindings[13]
            , (android.widget.ImageView) bindings[35]
            , (android.widget.RelativeLayout) bindings[33]
            , (android.widget.TextView) bindings[34]
            , (android.widget.TextView) bindings[14]
            , (android.widget.ImageView) bindings[38]
            , (android.widget.RelativeLayout) bindings[36]
            , (android.widget.TextView) bindings[37]
            , (android.widget.TextView) bindings[6]
            , (android.widget.RelativeLayout) bindings[27]
            , (android.widget.ImageView) bindings[28]
            , (android.widget.LinearLayout) bindings[29]
            , (android.widget.ImageView) bindings[21]
            , (com.talvino.inner.view.SwitchButton) bindings[41]
            , (android.widget.RelativeLayout) bindings[40]
            , (android.widget.RelativeLayout) bindings[30]
            , (android.widget.TextView) bindings[12]
            , (android.widget.ImageView) bindings[32]
            , (android.widget.ImageView) bindings[2]
            , (com.talvino.inner.view.SwitchButton) bindings[42]
            , (com.talvino.inner.view.HeadZoomScrollView) bindings[18]
            , (android.widget.TextView) bindings[43]
            , (android.widget.RelativeLayout) bindings[22]
            , (com.talvino.inner.view.header.TMActionBar) bindings[45]
            , (android.widget.TextView) bindings[17]
            );
        // Each view that executeBindings writes has its tag cleared here, and so does mboundView0,
        // the tags having served mapBindings to find views that lack an entry in sViewsWithIds.
        this.addGroupTv.setTag(null);
        this.addGroupUser.setTag(null);
        this.avatar.setTag(null);
        this.avatar1.setTag(null);
        this.avatar2.setTag(null);
        this.avatar3.setTag(null);
        this.deleteGroupUser.setTag(null);
        this.editGroupName.setTag(null);
        this.groupName.setTag(null);
        this.groupNo.setTag(null);
        this.groupOperateManagerRel.setTag(null);
        this.groupRemark.setTag(null);
        this.groupSignature.setTag(null);
        this.groupUserCount.setTag(null);
        // bindings[0] is not among the views handed to super, so this class keeps its own
        // reference to the root FrameLayout.
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.nickName.setTag(null);
        this.openGroup.setTag(null);
        this.stopGroupTv.setTag(null);
        // Records this binding on the root view so the library can look it up from the view later.
        setRootTag(root);
        // Queues the first pass, so the views receive null-model defaults even if setGroupdetail
        // is never called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so it also replaces the all-ones initial value and any
                // pending 0x1. executeBindings treats 0x1 and 0x2 alike through its 0x3 mask.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True from any setter, model change or invalidation until executeBindings clears the
        // flags.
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
        // Id 57 routes to setGroupdetail; any other id leaves this binding untouched and returns
        // false. A value of the wrong type under id 57 fails the cast with ClassCastException.
        if (57 == variableId) {
            setGroupdetail((com.talvino.inner.util.viewmodel.GroupDetailVm) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setGroupdetail(@Nullable com.talvino.inner.util.viewmodel.GroupDetailVm Groupdetail) {
        // Registers the model as observed local field 0 and drops any listener on a previous
        // model, so the new model's change notifications reach onFieldChange with localFieldId 0.
        updateRegistration(0, Groupdetail);
        this.mGroupdetail = Groupdetail;
        synchronized(this) {
            // OR keeps a pending 0x2 from invalidateAll in place.
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of this binding itself that property 57 changed, before the rebind is
        // queued.
        notifyPropertyChanged(57);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0 is registered in this class, so any other id returns false and schedules no
        // rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeGroupdetail((com.talvino.inner.util.viewmodel.GroupDetailVm) object, fieldId);
        }
        return false;
    }
    private boolean onChangeGroupdetail(com.talvino.inner.util.viewmodel.GroupDetailVm Groupdetail, int fieldId) {
        // fieldId 0 marks a change to the whole model. A change to any single property returns
        // false, so it leaves the flags alone and no rebind is scheduled.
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
        // Takes a snapshot of the flags and clears them under the same lock the setters use. A
        // change that arrives during this pass sets fresh bits and gets its own later pass instead
        // of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once, so the whole pass works from one model even if setGroupdetail runs meanwhile.
        com.talvino.inner.util.viewmodel.GroupDetailVm groupdetail = mGroupdetail;
        boolean groupdetailOpenGroup = false;
        boolean groupdetailIsShowStopGroup = false;
        boolean groupdetailIsShowAddGroup = false;
        boolean groupdetailIsShowDelete = false;
        boolean groupdetailIsShowExitGroup = false;
        boolean groupdetailIsShowAddImage = false;
        boolean groupdetailIsShowUpdateGroupName = false;
        boolean groupdetailIsHasInGroup = false;
        java.lang.String groupdetailThirdUrl = null;
        java.lang.String groupdetailAvatarUrl = null;
        java.lang.String groupdetailGroupNo = null;
        java.lang.String groupdetailFirstUrl = null;
        java.lang.String groupdetailSecUrl = null;
        java.lang.String groupdetailGetGroupUserCount = null;
        java.lang.String groupdetailGroupRemark = null;
        java.lang.String groupdetailGroupName = null;
        java.lang.String groupdetailGroupSign = null;
        java.lang.String groupdetailGroupNickName = null;
        int openGroupVisibility = 0;
        int groupOperateManagerRelVisibility = 0;
        java.lang.String stopGroupTvText = null;
        int addGroupTvVisibility = 0;
        int deleteGroupUserVisibility = 0;
        int stopGroupTvVisibility = 0;
        int addGroupUserVisibility = 0;
        int editGroupNameVisibility = 0;
        java.lang.String addGroupTvText = null;
        int avatar3Visibility = 0;
        int avatar2Visibility = 0;

        // Runs for a model replacement or change (0x1) or a full invalidation (0x2). With neither
        // bit set, every view keeps its current value.
        if ((dirtyFlags & 0x3L) != 0) {

                // With a null model every getter is skipped and the defaults above stand: all
                // flags false and all strings null.
                if (groupdetail != null) {
                    // read groupdetail.openGroup()
                    groupdetailOpenGroup = groupdetail.openGroup();
                    // read groupdetail.thirdUrl()
                    groupdetailThirdUrl = groupdetail.thirdUrl();
                    // read groupdetail.avatarUrl()
                    groupdetailAvatarUrl = groupdetail.avatarUrl();
                    // read groupdetail.groupNo()
                    groupdetailGroupNo = groupdetail.groupNo();
                    // read groupdetail.isShowStopGroup()
                    groupdetailIsShowStopGroup = groupdetail.isShowStopGroup();
                    // read groupdetail.firstUrl()
                    groupdetailFirstUrl = groupdetail.firstUrl();
                    // read groupdetail.isShowAddGroup()
                    groupdetailIsShowAddGroup = groupdetail.isShowAddGroup();
                    // read groupdetail.isShowDelete()
                    groupdetailIsShowDelete = groupdetail.isShowDelete();
                    // read groupdetail.secUrl()
                    groupdetailSecUrl = groupdetail.secUrl();
                    // read groupdetail.getGroupUserCount()
                    groupdetailGetGroupUserCount = groupdetail.getGroupUserCount();
                    // read groupdetail.groupRemark()
                    groupdetailGroupRemark = groupdetail.groupRemark();
                    // read groupdetail.getGroupName()
                    groupdetailGroupName = groupdetail.getGroupName();
                    // read groupdetail.groupSign()
                    groupdetailGroupSign = groupdetail.groupSign();
                    // read groupdetail.isShowExitGroup()
                    groupdetailIsShowExitGroup = groupdetail.isShowExitGroup();
                    // read groupdetail.isShowAddImage()
                    groupdetailIsShowAddImage = groupdetail.isShowAddImage();
                    // read groupdetail.isShowUpdateGroupName()
                    groupdetailIsShowUpdateGroupName = groupdetail.isShowUpdateGroupName();
                    // read groupdetail.isHasInGroup()
                    groupdetailIsHasInGroup = groupdetail.isHasInGroup();
                    // read groupdetail.groupNickName()
                    groupdetailGroupNickName = groupdetail.groupNickName();
                }
            if((dirtyFlags & 0x3L) != 0) {
                if(groupdetailOpenGroup) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(groupdetailIsShowStopGroup) {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x4L;
                        dirtyFlags |= 0x100L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(groupdetailIsShowAddGroup) {
                        dirtyFlags |= 0x80000L;
                }
                else {
                        dirtyFlags |= 0x40000L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(groupdetailIsShowDelete) {
                        dirtyFlags |= 0x2000L;
                }
                else {
                        dirtyFlags |= 0x1000L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(groupdetailIsShowExitGroup) {
                        dirtyFlags |= 0x8000L;
                }
                else {
                        dirtyFlags |= 0x4000L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(groupdetailIsShowAddImage) {
                        dirtyFlags |= 0x200000L;
                }
                else {
                        dirtyFlags |= 0x100000L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(groupdetailIsShowUpdateGroupName) {
                        dirtyFlags |= 0x20000L;
                }
                else {
                        dirtyFlags |= 0x10000L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(groupdetailIsHasInGroup) {
                        dirtyFlags |= 0x800L;
                }
                else {
                        dirtyFlags |= 0x400L;
                }
            }

                // read groupdetail.openGroup() ? View.VISIBLE : View.GONE
                openGroupVisibility = ((groupdetailOpenGroup) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read groupdetail.isShowStopGroup() ? View.VISIBLE : View.GONE
                groupOperateManagerRelVisibility = ((groupdetailIsShowStopGroup) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read groupdetail.isShowStopGroup() ? @string/stop_group : @string/withdrawal_group
                stopGroupTvText = ((groupdetailIsShowStopGroup) ? (stopGroupTv.getResources().getString(R.string.stop_group)) : (stopGroupTv.getResources().getString(R.string.withdrawal_group)));
                // read groupdetail.isShowAddGroup() ? View.VISIBLE : View.GONE
                addGroupTvVisibility = ((groupdetailIsShowAddGroup) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read groupdetail.isShowDelete() ? View.VISIBLE : View.GONE
                deleteGroupUserVisibility = ((groupdetailIsShowDelete) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read groupdetail.isShowExitGroup() ? View.GONE : View.VISIBLE
                stopGroupTvVisibility = ((groupdetailIsShowExitGroup) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                // read groupdetail.isShowAddImage() ? View.VISIBLE : View.GONE
                addGroupUserVisibility = ((groupdetailIsShowAddImage) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read groupdetail.isShowUpdateGroupName() ? View.VISIBLE : View.GONE
                editGroupNameVisibility = ((groupdetailIsShowUpdateGroupName) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read groupdetail.isHasInGroup() ? @string/send_msg : @string/add_group
                addGroupTvText = ((groupdetailIsHasInGroup) ? (addGroupTv.getResources().getString(R.string.send_msg)) : (addGroupTv.getResources().getString(R.string.add_group)));

                // an empty second or third url hides the matching avatar
                boolean groupdetailThirdUrlEmpty = ((groupdetailThirdUrl != null) ? (groupdetailThirdUrl.length()) : (0)) == 0;
                // Example: a null secUrl gives length 0, so the flag is true and avatar2 ends up
                // GONE. A ten-character url gives length 10, so the flag is false and avatar2 is
                // VISIBLE.
                boolean groupdetailSecUrlEmpty = ((groupdetailSecUrl != null) ? (groupdetailSecUrl.length()) : (0)) == 0;
            if((dirtyFlags & 0x3L) != 0) {
                if(groupdetailThirdUrlEmpty) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(groupdetailSecUrlEmpty) {
                        dirtyFlags |= 0x800000L;
                }
                else {
                        dirtyFlags |= 0x400000L;
                }
            }
                // GONE rather than INVISIBLE, so a hidden avatar takes no space in the layout.
                avatar3Visibility = ((groupdetailThirdUrlEmpty) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                avatar2Visibility = ((groupdetailSecUrlEmpty) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        // Every bound view is written whenever the block above ran. With a null model, stopGroupTv
        // shows withdrawal_group and stays VISIBLE, because its visibility comes from
        // isShowExitGroup while its text comes from isShowStopGroup. In the same case addGroupTv
        // shows add_group but is GONE, and openGroup, groupOperateManagerRel, deleteGroupUser,
        // addGroupUser, editGroupName and both extra avatars are GONE as well.
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.addGroupTv, addGroupTvText);
            this.addGroupTv.setVisibility(addGroupTvVisibility);
            this.addGroupUser.setVisibility(addGroupUserVisibility);
            // The image loads run on every such pass, even when only a text changed, because all
            // views share the single 0x3 test. Each drawable is resolved again from the target
            // view's own context.
            ImageUtils.loadImage(this.avatar, groupdetailAvatarUrl, (Drawable) null, AppCompatResources.getDrawable(this.avatar.getContext(), R.drawable.icon_default_group_head));
            ImageUtils.loadImage(this.avatar1, groupdetailFirstUrl, AppCompatResources.getDrawable(this.avatar1.getContext(), R.drawable.head_1), AppCompatResources.getDrawable(this.avatar1.getContext(), R.drawable.head_1));
            // Visibility is applied before the load, and the load still runs for a hidden avatar2
            // whose url is null or empty.
            this.avatar2.setVisibility(avatar2Visibility);
            ImageUtils.loadImage(this.avatar2, groupdetailSecUrl, (Drawable) null, AppCompatResources.getDrawable(this.avatar2.getContext(), R.drawable.head_1));
            this.avatar3.setVisibility(avatar3Visibility);
            ImageUtils.loadImage(this.avatar3, groupdetailThirdUrl, AppCompatResources.getDrawable(this.avatar3.getContext(), R.drawable.head_1), AppCompatResources.getDrawable(this.avatar3.getContext(), R.drawable.head_1));
            this.deleteGroupUser.setVisibility(deleteGroupUserVisibility);
            this.editGroupName.setVisibility(editGroupNameVisibility);
            // Text views receive null strings whenever the model is null.
            TextViewBindingAdapter.setText(this.groupName, groupdetailGroupName);
            TextViewBindingAdapter.setText(this.groupNo, groupdetailGroupNo);
            this.groupOperateManagerRel.setVisibility(groupOperateManagerRelVisibility);
            TextViewBindingAdapter.setText(this.groupRemark, groupdetailGroupRemark);
            TextViewBindingAdapter.setText(this.groupSignature, groupdetailGroupSign);
            TextViewBindingAdapter.setText(this.groupUserCount, groupdetailGetGroupUserCount);
            TextViewBindingAdapter.setText(this.nickName, groupdetailGroupNickName);
            this.openGroup.setVisibility(openGroupVisibility);
            TextViewBindingAdapter.setText(this.stopGroupTv, stopGroupTvText);
            this.stopGroupTv.setVisibility(stopGroupTvVisibility);
        }
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
