package com.zennoza.tm.tminner.android.pojo.req;

/**
 * 加入群请求参数
 */
public class JoinGroupData {
    private String groupId;
    private long timestamp;

    public JoinGroupData() {
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

}
