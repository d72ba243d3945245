/*
 * Names a group and the user ids to make its admins; setUserIds stores the given list itself, so
 * later changes by the caller show here.
 */
package com.zennoza.tm.tminner.android.pojo.req;

import java.util.List;

/**
 * 设置群管理员请求参数
 */
public class AddGroupAdminData {
    private String groupId;
    private List<String> userIds;

    public AddGroupAdminData() {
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
