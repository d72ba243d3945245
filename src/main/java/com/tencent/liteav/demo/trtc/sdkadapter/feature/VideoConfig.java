/*
 * Holds three local video switches: capture and publishing start enabled, and the mix flag starts
 * off. The setters store values without checks or notification, so readers must poll the getters.
 */
package com.tencent.liteav.demo.trtc.sdkadapter.feature;

/**
 * 本地视频设置
 */
public class VideoConfig {
    private boolean mEnableVideo = true;
    private boolean mPublishVideo = true;
    private boolean mCurIsMix = false;

    public boolean isEnableVideo() {
        return mEnableVideo;
    }

    public void setEnableVideo(boolean enableVideo) {
        mEnableVideo = enableVideo;
    }

    public boolean isPublishVideo() {
        return mPublishVideo;
    }

    public void setPublishVideo(boolean publishVideo) {
        mPublishVideo = publishVideo;
    }

    public boolean isCurIsMix() {
        return mCurIsMix;
    }

    public void setCurIsMix(boolean curIsMix) {
        mCurIsMix = curIsMix;
    }
}
