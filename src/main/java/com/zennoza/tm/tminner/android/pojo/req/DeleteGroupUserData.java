/*
 * Names a group and the member ids to remove from it.
 */
package com.zennoza.tm.tminner.android.pojo.req;

import java.util.List;

/**
 * 删除群成员请求参数
 */
public class DeleteGroupUserData {
    private String groupId;
    private List<String> ids;

    public DeleteGroupUserData() {
    }

    public DeleteGroupUserData(String groupId, List<String> ids) {
        this.groupId = groupId;
        // The list itself is kept, not copied, so the caller's later edits show here; both
        // constructors leave a null list possible.
        this.ids = ids;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public List<String> getIds() {
        return ids;
    }

    public void setIds(List<String> ids) {
        this.ids = ids;
    }

}
