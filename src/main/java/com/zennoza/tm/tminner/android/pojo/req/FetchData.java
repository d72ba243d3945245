package com.zennoza.tm.tminner.android.pojo.req;

/**
 * 拉取消息的时间范围
 */
public class FetchData {
    private long beforeTimestamp;
    private long afterTimestamp;

    public FetchData() {
    }

    public FetchData(long beforeTimestamp, long afterTimestamp) {
        this.beforeTimestamp = beforeTimestamp;
        this.afterTimestamp = afterTimestamp;
    }

    public long getBeforeTimestamp() {
        return beforeTimestamp;
    }

    public void setBeforeTimestamp(long beforeTimestamp) {
        this.beforeTimestamp = beforeTimestamp;
    }

    public long getAfterTimestamp() {
        return afterTimestamp;
    }

    public void setAfterTimestamp(long afterTimestamp) {
        this.afterTimestamp = afterTimestamp;
    }

}
