package com.zennoza.tm.tminner.android.pojo.req;

/**
 * 转查询请求参数
 */
public class TransferToQueryBean {
    private long startTime;
    private String sourceType;
    private String sourceId;
    private String toUserId;

    public TransferToQueryBean() {
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

}
