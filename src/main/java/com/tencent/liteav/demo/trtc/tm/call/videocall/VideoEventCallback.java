package com.tencent.liteav.demo.trtc.tm.call.videocall;

/**
 * 视频通话进房成功
 */
public interface VideoEventCallback {

    void onEnterRoomSuccess();
}
