/*
 * Process-wide holder of one VideoConfig and one AudioConfig, reached through getInstance.
 * TRTCCloudManager.enableEarMonitoring writes into the AudioConfig here, so a setting made in one
 * place is seen by every caller.
 */
package com.tencent.liteav.demo.trtc.tm.video_manager;

import com.tencent.liteav.demo.trtc.sdkadapter.feature.AudioConfig;
import com.tencent.liteav.demo.trtc.sdkadapter.feature.VideoConfig;

/**
 * 进程内共用的音视频设置
 */
public class ConfigHelper {
    private static volatile ConfigHelper instance;
    private VideoConfig mVideoConfig;
    private AudioConfig mAudioConfig;

    public static ConfigHelper getInstance() {
        // The volatile field and the second null check under the lock make concurrent first
        // callers share one instance, and later calls skip the lock.
        if (instance == null) {
            synchronized (ConfigHelper.class) {
                if (instance == null) {
                    instance = new ConfigHelper();
                }
            }
        }
        return instance;
    }

    public VideoConfig getVideoConfig() {
        // Created on first request and kept afterwards, so changes made on the returned object
        // persist across calls.
        if (mVideoConfig == null) {
            mVideoConfig = new VideoConfig();
        }
        return mVideoConfig;
    }

    public AudioConfig getAudioConfig() {
        if (mAudioConfig == null) {
            mAudioConfig = new AudioConfig();
        }
        return mAudioConfig;
    }
}
