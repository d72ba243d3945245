/*
 * Bundles the query for one page of a conversation's history: whose history, which conversation, a
 * time point and a contact type code.
 */
package com.zennoza.tm.tminner.android.pojo.conversation;

/**
 * 分页加载历史消息的参数
 */
public class LoadMessage {
    private String userId;
    private String recentId;
    private long timeStamp;
    private int contactType;

    public LoadMessage() {
    }

    /**
     * Both ids are stored as given and may be null; timeStamp and contactType are kept as raw
     * numbers, with no check or unit conversion.
     */
    public LoadMessage(String userId, String recentId, long timeStamp, int contactType) {
        this.userId = userId;
        this.recentId = recentId;
        this.timeStamp = timeStamp;
        this.contactType = contactType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRecentId() {
        return recentId;
    }

    public void setRecentId(String recentId) {
        this.recentId = recentId;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getContactType() {
        return contactType;
    }

    public void setContactType(int contactType) {
        this.contactType = contactType;
    }

}
