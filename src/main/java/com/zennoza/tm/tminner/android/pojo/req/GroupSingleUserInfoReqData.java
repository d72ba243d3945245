package com.zennoza.tm.tminner.android.pojo.req;

/**
 * 单个群成员信息请求参数
 */
public class GroupSingleUserInfoReqData {
    private String groupId;
    private String userId;

    public GroupSingleUserInfoReqData() {
    }

    public GroupSingleUserInfoReqData(String groupId, String userId) {
        this.groupId = groupId;
        this.userId = userId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
