/*
 * Serializable holder for one group search hit. The class has getters only and never sets its
 * fields itself, and it keeps the group number and member count as strings, not numbers.
 */
package com.talvino.inner.bean;

import java.io.Serializable;

/**
 * 搜索群结果(/im/qun/search.json 的 groups 列表中的一项)
 */
public class JoinGroupInfo implements Serializable {

    private String groupId;
    private String groupName;
    private String groupNum;
    private String groupUserCount;
    private String headId;

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupNum() {
        return groupNum;
    }

    public String getGroupUserCount() {
        return groupUserCount;
    }

    public String getHeadId() {
        return headId;
    }
}
