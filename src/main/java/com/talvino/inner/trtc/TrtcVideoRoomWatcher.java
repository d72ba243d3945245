/*
 * Video-call variant of TrtcAudioRoomWatcher that reuses the parent's join and event-callback flow
 * and overrides only how the call screen opens and how a room exit is reported. startCallScreen
 * launches the video activity and registers this watcher as the video event delegate on
 * TrtcVideoManager. onRoomExit forwards the exit to that manager's ChatVideoListener.
 */
package com.talvino.inner.trtc;

import android.content.Context;

import com.tencent.liteav.demo.trtc.tm.call.model.TMAudioParam;
import com.tencent.liteav.demo.trtc.tm.call.videocall.ChatVideoListener;
import com.tencent.liteav.demo.trtc.tm.call.videocall.TMRtcVideoEventDelegate;
import com.tencent.liteav.demo.trtc.tm.call.videocall.TMTRTCVideoCallActivity;
import com.tencent.liteav.demo.trtc.tm.call.videocall.TrtcVideoManager;
import com.tencent.liteav.demo.trtc.tm.call.videocall.VideoEventCallback;

/**
 * Describe： TRTCVideoRoom监听器（视频通话，callType 0）：与语音通话相同，只是通话界面不同
 */
public class TrtcVideoRoomWatcher extends TrtcAudioRoomWatcher implements TMRtcVideoEventDelegate {

    private static volatile TrtcVideoRoomWatcher INSTANCE = null;

    TrtcVideoRoomWatcher() {
        // 0: 视频
        super(0);
    }

    /**
     * Created on the first call and reused afterwards; the constructor is package-private.
     */
    public static TrtcVideoRoomWatcher getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new TrtcVideoRoomWatcher();
        }
        return INSTANCE;
    }

    public void joinRtcVideoActivity(Context context, TMAudioParam param, String fromUserId, String targetUseId) {
        joinRtcAudioActivity(context, param, fromUserId, targetUseId);
    }

    @Override
    void startCallScreen(Context context, TMAudioParam param) {
        TMTRTCVideoCallActivity.startCallVideoToSomeone(context, param);
        // Registered after the screen is started so that TrtcVideoManager routes video events to
        // this watcher.
        TrtcVideoManager.getINSTANCE().setTmRtcVideoEventDelegate(this);
    }

    @Override
    boolean onRoomExit(String msg) {
        // Returns false when no ChatVideoListener is set, in which case the message is not
        // delivered, and true after forwarding it.
        ChatVideoListener chatVideoListener = TrtcVideoManager.getINSTANCE().getChatVideoListener();
        if (chatVideoListener == null) {
            return false;
        }
        chatVideoListener.onVideoRoomExit(msg);
        return true;
    }

    public void setVideoEventCallback(VideoEventCallback videoEventCallback) {
        // Stored through the parent's audio setter, so video and audio callbacks share one slot.
        setAudioEventCallback(videoEventCallback);
    }
}
