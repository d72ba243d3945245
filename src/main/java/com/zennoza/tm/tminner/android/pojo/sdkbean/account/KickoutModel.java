package com.zennoza.tm.tminner.android.pojo.sdkbean.account;

import com.zennoza.tm.tminner.android.pojo.viewmodel.AbstractModel;

/**
 * 被踢下线的事件
 */
public class KickoutModel implements AbstractModel {
    private String userId;
    private int deviceType;
    private String channelId;

    public KickoutModel(String userId, int deviceType, String channelId) {
        this.userId = userId;
        this.deviceType = deviceType;
        this.channelId = channelId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    @Override
    public String toString() {
        return "KickoutModel{userId=" + userId + ", deviceType=" + deviceType + ", channelId=" + channelId + "}";
    }
}
