/*
 * Shares video-call objects across screens and services through one lazily created instance. Code
 * stores the event delegate, chat listener, layout and remote user manager here, and other code
 * reads them back, as VideoFloatingService does with the remote user manager to draw the remote
 * stream in the floating window.
 */
package com.tencent.liteav.demo.trtc.tm.call.videocall;

import com.tencent.liteav.demo.trtc.sdkadapter.remoteuser.TRTCRemoteUserManager;

/**
 * Holds the video call's event delegate, chat listener, and the call screen's layout and remote
 * user manager. Each setter replaces the previous value. The getters return null until set.
 */
public class TrtcVideoManager {
    /**
     * Created on the first getINSTANCE call and kept afterwards; each stored reference stays held
     * until a setter replaces it, for example with null.
     */
    private static volatile TrtcVideoManager INSTANCE;
    private TMRtcVideoEventDelegate tmRtcVideoEventDelegate;
    private ChatVideoListener chatVideoListener;
    private TMTRTCVideoFloatLayoutManager mTRTCVideoLayout;
    private TRTCRemoteUserManager mTRTCRemoteUserManager;

    public static TrtcVideoManager getINSTANCE() {
        // Lazy creation: the instance does not exist until first requested.
        if (INSTANCE == null) {
            INSTANCE = new TrtcVideoManager();
        }
        return INSTANCE;
    }

    public void setTmRtcVideoEventDelegate(TMRtcVideoEventDelegate tmRtcVideoEventDelegate) {
        this.tmRtcVideoEventDelegate = tmRtcVideoEventDelegate;
    }

    public TMRtcVideoEventDelegate getTmRtcVideoEventDelegate() {
        return tmRtcVideoEventDelegate;
    }

    public void setChatVideoListener(ChatVideoListener chatVideoListener) {
        this.chatVideoListener = chatVideoListener;
    }

    public ChatVideoListener getChatVideoListener() {
        return chatVideoListener;
    }

    public TMTRTCVideoFloatLayoutManager getmTRTCVideoLayout() {
        return mTRTCVideoLayout;
    }

    public void setmTRTCVideoLayout(TMTRTCVideoFloatLayoutManager mTRTCVideoLayout) {
        this.mTRTCVideoLayout = mTRTCVideoLayout;
    }

    public TRTCRemoteUserManager getmTRTCRemoteUserManager() {
        return mTRTCRemoteUserManager;
    }

    public void setmTRTCRemoteUserManager(TRTCRemoteUserManager mTRTCRemoteUserManager) {
        this.mTRTCRemoteUserManager = mTRTCRemoteUserManager;
    }
}
