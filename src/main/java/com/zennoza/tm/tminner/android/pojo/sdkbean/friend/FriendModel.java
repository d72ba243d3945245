package com.zennoza.tm.tminner.android.pojo.sdkbean.friend;

import com.zennoza.tm.tminner.android.pojo.viewmodel.AbstractModel;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.Friend;
import greendao.util.ShowNameUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: [好友信息和在线设备状态]
 */
public class FriendModel implements AbstractModel {
    private Friend friend;
    private List<Messages.EquipmentStatus> statusList = new ArrayList<>();
    /**
     * 我的设备 (自己的其他终端)
     */
    private boolean isDevice = false;

    public FriendModel(Friend friend) {
        this.friend = friend;
    }

    /**
     * 还没有好友详情时的占位: 只有用户 ID 和设备状态
     */
    public FriendModel(String userId, String friendUserId, List<Messages.EquipmentStatus> statusList) {
        this.friend = new Friend();
        this.friend.setUserId(userId);
        this.friend.setFriendUserId(friendUserId);
        setStatusList(statusList);
    }

    public Friend getFriend() {
        return friend;
    }

    public void setFriend(Friend friend) {
        this.friend = friend;
    }

    public List<Messages.EquipmentStatus> getStatusList() {
        return statusList;
    }

    public void setStatusList(List<Messages.EquipmentStatus> statusList) {
        this.statusList = statusList == null ? new ArrayList<Messages.EquipmentStatus>() : new ArrayList<>(statusList);
    }

    public boolean isDevice() {
        return isDevice;
    }

    public void setDevice(boolean device) {
        isDevice = device;
    }

    /**
     * 显示名: 备注 > 别名(昵称) > 昵称 > 用户名
     */
    public String displayName() {
        if (isDevice) {
            return "我的电脑";
        }
        if (friend != null) {
            return ShowNameUtils.showNameWithRemark(friend);
        }
        return "";
    }
}
