package com.zennoza.tm.tminner.android.pojo.viewmodel.schedule;

/**
 * 日程提醒消息
 */
public class ScheduleTipMsg {
    private String scheduleid;
    private String title;
    private int tipType;
    private long startTime;
    private long endTime;
    private String remindType;
    private long timestamp;
    private String creator;
    private String tipMsgid;
    private int unCompleteCount;

    public ScheduleTipMsg() {
    }

    public String getScheduleid() {
        return scheduleid;
    }

    public void setScheduleid(String scheduleid) {
        this.scheduleid = scheduleid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTipType() {
        return tipType;
    }

    public void setTipType(int tipType) {
        this.tipType = tipType;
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

    public String getRemindType() {
        return remindType;
    }

    public void setRemindType(String remindType) {
        this.remindType = remindType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getTipMsgid() {
        return tipMsgid;
    }

    public void setTipMsgid(String tipMsgid) {
        this.tipMsgid = tipMsgid;
    }

    public int getUnCompleteCount() {
        return unCompleteCount;
    }

    public void setUnCompleteCount(int unCompleteCount) {
        this.unCompleteCount = unCompleteCount;
    }

}
