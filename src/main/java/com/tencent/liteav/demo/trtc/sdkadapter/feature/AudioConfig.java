/*
 * Holds two local audio switches: audio starts enabled and ear monitoring starts off. The setters
 * only store the value, with no validation or notification.
 */
package com.tencent.liteav.demo.trtc.sdkadapter.feature;

/**
 * 本地音频设置
 */
public class AudioConfig {
    private boolean mEnableAudio = true;
    private boolean mEnableEarMonitoring = false;

    public boolean isEnableAudio() {
        return mEnableAudio;
    }

    public void setEnableAudio(boolean enableAudio) {
        mEnableAudio = enableAudio;
    }

    public boolean isEnableEarMonitoring() {
        return mEnableEarMonitoring;
    }

    public void setEnableEarMonitoring(boolean enableEarMonitoring) {
        mEnableEarMonitoring = enableEarMonitoring;
    }
}
