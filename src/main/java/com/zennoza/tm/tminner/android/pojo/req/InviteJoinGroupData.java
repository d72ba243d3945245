package com.zennoza.tm.tminner.android.pojo.req;

import java.util.List;

/**
 * 邀请入群请求参数
 */
public class InviteJoinGroupData {
    private String groupId;
    private List<String> userIds;

    public InviteJoinGroupData() {
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public List<String> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }

}
