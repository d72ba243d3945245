package com.zennoza.tm.tminner.android.pojo.sdkbean.friend;

import com.zennoza.tm.tminner.android.pojo.viewmodel.AbstractModel;
import com.prirator.android.lib.util.GeneralUtils;

import greendao.gen.FriendGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Description: [好友分组及其好友]
 */
public class FriendGroupsModel implements AbstractModel {
    private FriendGroup friendGroup;
    private List<FriendModel> friendsList = new ArrayList<>();

    public FriendGroupsModel() {
    }

    public FriendGroupsModel(FriendGroup friendGroup) {
        this.friendGroup = friendGroup;
    }

    public FriendGroup getFriendGroup() {
        return friendGroup;
    }

    public void setFriendGroup(FriendGroup friendGroup) {
        this.friendGroup = friendGroup;
    }

    public List<FriendModel> getFriendsList() {
        return friendsList;
    }

    public void setFriendsList(List<FriendModel> friendsList) {
        this.friendsList = friendsList;
    }

    public String getFriendGroupId() {
        return friendGroup == null ? null : friendGroup.getFriendGroupId();
    }

    public String getUserId() {
        return friendGroup == null ? null : friendGroup.getUserId();
    }

    public long getFriendGroupType() {
        return friendGroup == null ? 0 : friendGroup.getFriendGroupType();
    }

    public int indexOf(String friendUserId) {
        for (int i = 0; i < friendsList.size(); i++) {
            FriendModel model = friendsList.get(i);
            if (model.getFriend() != null && friendUserId.equals(model.getFriend().getFriendUserId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 添加好友 (已存在时替换)
     */
    public void addNewFriend(FriendModel model) {
        if (GeneralUtils.isNull(model) || GeneralUtils.isNull(model.getFriend())) {
            return;
        }
        int index = indexOf(model.getFriend().getFriendUserId());
        if (index >= 0) {
            friendsList.set(index, model);
        } else {
            friendsList.add(model);
        }
    }

    /**
     * 更新已有好友, 不存在时不添加
     */
    public boolean updateFriend(String friendUserId, FriendModel model) {
        int index = indexOf(friendUserId);
        if (index >= 0) {
            friendsList.set(index, model);
            return true;
        }
        return false;
    }

    public void deleteFriend(String friendUserId) {
        Iterator<FriendModel> iterator = friendsList.iterator();
        while (iterator.hasNext()) {
            FriendModel model = iterator.next();
            if (model.getFriend() != null && friendUserId.equals(model.getFriend().getFriendUserId())) {
                iterator.remove();
            }
        }
    }
}
