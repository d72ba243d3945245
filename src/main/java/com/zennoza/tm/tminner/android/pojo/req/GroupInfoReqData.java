package com.zennoza.tm.tminner.android.pojo.req;

/**
 * 群信息请求参数
 */
public class GroupInfoReqData {
    private String groupId;

    public GroupInfoReqData() {
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

}
