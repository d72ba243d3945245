/*
 * Carries the parameters of a one-to-one call, and is Serializable so it can travel as an Intent
 * extra. The constructor sets every field except rtcAppId, which keeps the value 0 until
 * setRtcAppId is called. There are no other setters, so the remaining values stay fixed after
 * construction.
 */
package com.tencent.liteav.demo.trtc.tm.call.model;

import java.io.Serializable;

/**
 * 一次一对一通话的参数，经 Intent 传给通话界面
 */
public class TMAudioParam implements Serializable {
    /** 对方的用户id */
    private String targetUserId;
    /** 对方的显示名 */
    private String name;
    private String avatarUrl;
    /** 房间号，数字字符串 */
    private String roomId;
    /**
     * Passed to the call screen alongside the room id and user ids.
     */
    private String rtcToken;
    /** true：本端是被叫，需要接听 */
    private boolean isAnswer;
    /** 本端的用户id */
    private String selfUserId;
    private int rtcAppId;

    /**
     * Values are stored as given, with no null checks.
     */
    public TMAudioParam(String targetUserId, String name, String avatarUrl, String roomId, String rtcToken,
                        boolean isAnswer, String selfUserId) {
        this.targetUserId = targetUserId;
        this.name = name;
        this.avatarUrl = avatarUrl;
        this.roomId = roomId;
        this.rtcToken = rtcToken;
        this.isAnswer = isAnswer;
        this.selfUserId = selfUserId;
    }

    public String getTargetUserId() {
        return targetUserId;
    }

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getRtcToken() {
        return rtcToken;
    }

    public boolean isAnswer() {
        return isAnswer;
    }

    public String getSelfUserId() {
        return selfUserId;
    }

    public int getRtcAppId() {
        return rtcAppId;
    }

    public void setRtcAppId(int rtcAppId) {
        this.rtcAppId = rtcAppId;
    }
}
