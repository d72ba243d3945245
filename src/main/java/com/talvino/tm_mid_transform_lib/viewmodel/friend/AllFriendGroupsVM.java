/*
 * Keeps an ordered list of friend-group view models and sends each lookup, add or delete to the
 * group whose id matches. The friend lists themselves belong to FriendGroupsVM, so adding and
 * deleting friends is delegated there. getAllFriendVM flattens every group in list order. Friend
 * records looked up by id come from the MTDtManager default instance, not from the held groups.
 */
package com.talvino.tm_mid_transform_lib.viewmodel.friend;

import com.zennoza.tm.tminner.android.pojo.viewmodel.AbstractModel;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.prirator.android.lib.util.GeneralUtils;

import greendao.gen.Friend;

import java.util.ArrayList;
import java.util.List;

public class AllFriendGroupsVM implements AbstractModel {

    /**
     * Starts empty. setFriendGroups stores the caller's list itself, and may store null. Only
     * deleteFriend and addNewFriend check for null; the other methods expect a non-null list.
     */
    private List<FriendGroupsVM> friendGroups = null;

    public AllFriendGroupsVM() {
        friendGroups = new ArrayList<>();
    }

    public List<FriendGroupsVM> getFriendGroups() {
        return friendGroups;
    }

    /**
     * Scans in list order and returns the first group whose id equals groupId, or null when none
     * matches.
     */
    public FriendGroupsVM getGroupByGroupId(final String groupId) {
        for (FriendGroupsVM groupvm : friendGroups) {
            if (groupvm.getFriendGroupId().equals(groupId)) {
                return groupvm;
            }
        }
        return null;
    }

    public void setFriendGroups(List<FriendGroupsVM> friendGroups) {
        this.friendGroups = friendGroups;
    }

    public Friend getFriendByFriendId(final String friendUserId) {
        return MTDtManager.getDefault().findFriendByFriendUserId(friendUserId);
    }

    /**
     * Returns false when the list is null or no group id matches. Otherwise it returns the
     * matching group's own deleteFriend result.
     */
    public boolean deleteFriend(final String friendUserId, final String groupId) {
        if (GeneralUtils.isNull(friendGroups)) {
            return false;
        }
        for (FriendGroupsVM group : friendGroups) {
            if (group.getFriendGroupId().equals(groupId)) {
                return group.deleteFriend(friendUserId);
            }
        }
        return false;
    }

    /**
     * Only the first group whose id equals destGroup receives the friend; the loop stops there.
     */
    public boolean addNewFriend(final String destGroup, FriendInfoVM newFriend) {
        if (!GeneralUtils.isNull(friendGroups)) {
            for (FriendGroupsVM group : friendGroups) {
                if (group.getFriendGroupId().equals(destGroup)) {
                    group.addNewFriend(newFriend);
                    break;
                }
            }
        }
        return true;
    }

    public void addFriendGroup(FriendGroupsVM groupVM) {
        friendGroups.add(groupVM);
    }

    /**
     * Builds a new list each call. With groups [A(f1,f2), B(f3)] the result is [f1,f2,f3], and a
     * friend placed in two groups appears twice.
     */
    public List<FriendInfoVM> getAllFriendVM() {
        List<FriendInfoVM> all = new ArrayList<>();
        for (FriendGroupsVM groupvm : friendGroups) {
            all.addAll(groupvm.getFriendsList());
        }
        return all;
    }
}
