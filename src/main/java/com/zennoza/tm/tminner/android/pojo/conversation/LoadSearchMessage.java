/*
 * Bundles a message search over a time span in one conversation, with the start and end times held
 * as longs.
 */
package com.zennoza.tm.tminner.android.pojo.conversation;

/**
 * 按时间段搜索消息的参数
 */
public class LoadSearchMessage {
    private String userId;
    private String recentId;
    private int contactType;
    /**
     * Nothing here fixes the time unit or whether the ends of the span are inclusive.
     */
    private long startTime;
    private long endTime;

    public LoadSearchMessage() {
    }

    /**
     * The parameters put startTime and endTime before contactType, unlike the field order, so
     * positional calls are easy to mix up; nothing checks that startTime is not after endTime.
     */
    public LoadSearchMessage(String userId, String recentId, long startTime, long endTime, int contactType) {
        this.userId = userId;
        this.recentId = recentId;
        this.contactType = contactType;
        this.startTime = startTime;
        this.endTime = endTime;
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

    public int getContactType() {
        return contactType;
    }

    public void setContactType(int contactType) {
        this.contactType = contactType;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

}
