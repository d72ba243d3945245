/*
 * Holds one member of one group, identified by userId, groupId and groupUserId, and derives the
 * member's display name, avatar and role from a GroupUser entity. displayName and avatarUrl call
 * loadDetail first; unless refresh is true, it reloads the entity from MTCoreData and fires
 * BR._all. The role checks load nothing, so the entity must already be present through one of
 * those calls or setGroupUser.
 */
package com.talvino.tm_mid_transform_lib.viewmodel.group;

import androidx.databinding.BaseObservable;

import com.zennoza.tm.tminner.android.pojo.viewmodel.AbstractModel;
import com.zennoza.tm.tminner.configure.MTConf;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.talvino.tm_mid_transform_lib.BR;

import greendao.gen.Friend;
import greendao.gen.GroupUser;
import greendao.util.ShowNameUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupUserVM extends BaseObservable implements AbstractModel {
    private String groupUserId;
    private String groupId;

    private GroupUser groupUser;

    private String userId;

    private List<Messages.EquipmentStatus> status = new ArrayList<>();

    /**
     * When true, loadDetail keeps the current entity instead of reloading it.
     */
    private boolean refresh = false;

    public List<Messages.EquipmentStatus> getStatus() {
        return status;
    }

    public void setStatus(List<Messages.EquipmentStatus> status) {
        this.status = status;
    }

    public String getGroupUserId() {
        return groupUserId;
    }

    public void setGroupUserId(String groupUserId) {
        this.groupUserId = groupUserId;
    }

    public GroupUser getGroupUser() {
        return groupUser;
    }

    public void setGroupUser(GroupUser groupUser) {
        this.groupUser = groupUser;
    }


    public boolean isRefresh() {
        return refresh;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void loadDetail() {
        if (refresh) {
            return;
        }

        // All three ids must be set first. Each load replaces the entity, which may become null.
        groupUser = MTCoreData.getDefault().findGroupUser(userId, groupId, groupUserId);
        notifyPropertyChanged(BR._all);

    }

    public String displayName() {
        loadDetail();
        if (GeneralUtils.isNotNull(groupUser)) {
            String groupNickName = groupUser.getGroupNickName();
            // Order of preference: the group nickname first. Next comes the friend entry with its
            // remark, when the member is a friend of the current user. Last is the member's own
            // name with remark.
            if (GeneralUtils.isNotNullOrEmpty(groupNickName)) {
                return groupNickName;
            }

            Friend friend = null;
            if (MTCoreData.getDefault().getIsFriend(MTCoreData.getDefault().getUserid(), groupUser.getFriendUserId())) {
                friend = MTCoreData.getDefault().getFriendByFriendUid(MTCoreData.getDefault().getUserid(), groupUserId);

            }
            if (GeneralUtils.isNotNull(friend)) {
                return ShowNameUtils.showNameWithRemark(friend);
            }
            return ShowNameUtils.showNameWithRemark(groupUser);
        }
        return "";
    }

    /**
     * 组织头像
     */
    public String avatarUrl() {
        loadDetail();
        // Returns null, not an empty string, when no entity is found.
        if (GeneralUtils.isNull(groupUser)) {
            return null;
        }
        String avatar = "";
        if (groupUser.getUserHeadType().equals(Messages.HeadType.SYSTEM.name())) {
            // System heads are stored as a numeric index and the bundled files start at 1, so head
            // id "4" gives ".../avatar/5.png". A non-numeric id throws NumberFormatException.
            int index = Integer.parseInt(groupUser.getUserHeadId());
            avatar = ("file:///android_asset/avatar/" + (index + 1) + ".png");
        } else {
            avatar = String.format(MTConf.PERSONAL_CUSTOM_HEAD, groupUser.getUserHeadId());
        }

        return avatar;
    }

    /**
     * User type 1 means admin and 2 means creator; isShowIcon is true for any non-zero type.
     */
    public boolean isGroupAdmin () {
        return groupUser.getUserType() == 1;
    }

    public boolean isGroupCreator() {
        return groupUser.getUserType() == 2;
    }

    public boolean isShowIcon() {
        return groupUser.getUserType() != 0;
    }
}
