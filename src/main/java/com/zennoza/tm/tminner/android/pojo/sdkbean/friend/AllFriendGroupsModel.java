package com.zennoza.tm.tminner.android.pojo.sdkbean.friend;

import com.zennoza.tm.tminner.android.pojo.viewmodel.AbstractModel;
import com.prirator.android.lib.util.GeneralUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: [所有好友分组]
 */
public class AllFriendGroupsModel implements AbstractModel {
    /**
     * Every method below locks on this list object, so it stays the same instance; setFriendGroups
     * copies into it.
     */
    private final List<FriendGroupsModel> friendGroups = new ArrayList<>();

    public List<FriendGroupsModel> getFriendGroups() {
        return friendGroups;
    }

    public void setFriendGroups(List<FriendGroupsModel> models) {
        synchronized (friendGroups) {
            friendGroups.clear();
            if (models != null) {
                friendGroups.addAll(models);
            }
        }
    }

    public FriendGroupsModel getGroupByGroupId(String friendGroupId) {
        synchronized (friendGroups) {
            return findGroup(friendGroupId);
        }
    }

    private FriendGroupsModel findGroup(String friendGroupId) {
        for (FriendGroupsModel model : friendGroups) {
            if (friendGroupId != null && friendGroupId.equals(model.getFriendGroupId())) {
                return model;
            }
        }
        return null;
    }

    /**
     * 添加分组 (排除已存在)
     */
    public void addFriendGroup(FriendGroupsModel model) {
        synchronized (friendGroups) {
            if (GeneralUtils.isNull(model) || findGroup(model.getFriendGroupId()) != null) {
                return;
            }
            friendGroups.add(model);
        }
    }

    public void addNewFriend(String friendGroupId, FriendModel model) {
        synchronized (friendGroups) {
            FriendGroupsModel group = findGroup(friendGroupId);
            if (group != null) {
                group.addNewFriend(model);
            }
        }
    }

    /**
     * 更新好友; 不在指定分组时在所有分组中查找
     */
    public void updateFriend(String friendUserId, String friendGroupId, FriendModel model) {
        synchronized (friendGroups) {
            FriendGroupsModel group = findGroup(friendGroupId);
            if (group != null && group.updateFriend(friendUserId, model)) {
                return;
            }
            for (FriendGroupsModel other : friendGroups) {
                if (other.updateFriend(friendUserId, model)) {
                    return;
                }
            }
        }
    }

    public void deleteFriend(String friendUserId, String friendGroupId) {
        synchronized (friendGroups) {
            FriendGroupsModel group = findGroup(friendGroupId);
            if (group != null) {
                group.deleteFriend(friendUserId);
            }
        }
    }

    /**
     * 所有分组中的好友 (不含我的设备)
     */
    public List<FriendModel> getAllFriends() {
        List<FriendModel> all = new ArrayList<>();
        synchronized (friendGroups) {
            for (FriendGroupsModel group : friendGroups) {
                for (FriendModel model : group.getFriendsList()) {
                    if (!model.isDevice()) {
                        all.add(model);
                    }
                }
            }
        }
        return all;
    }
}
