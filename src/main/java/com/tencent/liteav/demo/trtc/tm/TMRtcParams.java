/*
 * A plain bag of room-entry parameters. Audio and video receiving and hands-free mode default to
 * true. Every other field keeps Java's default of 0, false or null until the caller sets it.
 */
package com.tencent.liteav.demo.trtc.tm;

/**
 * 多人房间的进房参数
 */
public class TMRtcParams {
    public int sdkAppId;
    public String userId;
    public String userSig;
    public int roomId;
    public int appScene;
    public int role;
    /** 房主（主播）的用户id */
    public String hostUserId;
    public boolean isStartLocalPreview;
    public boolean isStartLocalAudio;
    public boolean isSuplier;
    public boolean isEnterArModel;
    public boolean isARCanDraw;
    public boolean isCustomCaptureAndRender;
    public boolean receivedAudio = true;
    public boolean receivedVideo = true;
    public int volumeType;
    public boolean isAudioHandFreeMode = true;
}
