/*
 * Holds one remote user's room state, keyed by the user id passed to the constructor. Audio and
 * video start enabled. The profile bean stays null until setBean is called, and
 * RemoteUserConfigHelper then falls back to the raw id for the display name.
 */
package com.tencent.liteav.demo.trtc.sdkadapter.remoteuser;

import com.tencent.liteav.demo.trtc.tm.tm_remoteuser.TMUserInfoBean;

/**
 * 一个远端用户的设置：用户id、流类型、音视频是否打开、用户资料
 */
public class RemoteUserConfig {
    private String mUserName;
    private int mStreamType;
    private boolean mEnableAudio = true;
    private boolean mEnableVideo = true;
    private TMUserInfoBean mBean;

    /**
     * The user id is stored as the user name, which is the key used for lookups. The stream type
     * is fixed at construction.
     */
    public RemoteUserConfig(String userId, int streamType) {
        mUserName = userId;
        mStreamType = streamType;
    }

    /**
     * 用户id
     */
    public String getUserName() {
        return mUserName;
    }

    public int getStreamType() {
        return mStreamType;
    }

    public boolean isEnableAudio() {
        return mEnableAudio;
    }

    public void setEnableAudio(boolean enableAudio) {
        mEnableAudio = enableAudio;
    }

    public boolean isEnableVideo() {
        return mEnableVideo;
    }

    public void setEnableVideo(boolean enableVideo) {
        mEnableVideo = enableVideo;
    }

    public TMUserInfoBean getBean() {
        return mBean;
    }

    public void setBean(TMUserInfoBean bean) {
        mBean = bean;
    }
}
