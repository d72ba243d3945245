/*
 * Holds one shared audio event delegate and one chat audio listener, so the code that registers
 * them and the code that fires them reach the same objects through getINSTANCE. Each setter
 * replaces the previous value, and each getter returns null until something has been set.
 */
package com.tencent.liteav.demo.trtc.tm.call.audiocall;

public class TrtcAudioManager {
    private static volatile TrtcAudioManager INSTANCE;
    private TMRtcAudioEventDelegate tmRtcAudioEventDelegate;
    private ChatAudioListener chatAudioListener;

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static TrtcAudioManager getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new TrtcAudioManager();
        }
        return INSTANCE;
    }

    public void setTmRtcAudioEventDelegate(TMRtcAudioEventDelegate tmRtcEventDelegate) {
        this.tmRtcAudioEventDelegate = tmRtcEventDelegate;
    }


    public TMRtcAudioEventDelegate getTmRtcAudioEventDelegate() {
        return this.tmRtcAudioEventDelegate;
    }


    public void setChatAudioListener(ChatAudioListener chatAudioListener1) {
        this.chatAudioListener = chatAudioListener1;
    }

    public ChatAudioListener getChatAudioListener() {
        return this.chatAudioListener;
    }


}
