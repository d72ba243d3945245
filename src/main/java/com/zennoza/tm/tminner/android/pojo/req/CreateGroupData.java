/*
 * Gathers the inputs for creating a group: a name, a list of strings, groupDiviedId and a
 * category.
 */
package com.zennoza.tm.tminner.android.pojo.req;

import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import java.util.List;

/**
 * 创建群请求参数
 */
public class CreateGroupData {
    private String groupName;
    private List<String> list;
    private String groupDiviedId;
    /**
     * Holds the protobuf-generated Messages.GroupCategory enum directly, so this bean depends on
     * the generated Messages class; it stays null until set.
     */
    private Messages.GroupCategory groupCategory;

    public CreateGroupData() {
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public List<String> getList() {
        return list;
    }

    public void setList(List<String> list) {
        // The list is stored as given, not copied.
        this.list = list;
    }

    public String getGroupDiviedId() {
        return groupDiviedId;
    }

    public void setGroupDiviedId(String groupDiviedId) {
        this.groupDiviedId = groupDiviedId;
    }

    public Messages.GroupCategory getGroupCategory() {
        return groupCategory;
    }

    public void setGroupCategory(Messages.GroupCategory groupCategory) {
        this.groupCategory = groupCategory;
    }

}
