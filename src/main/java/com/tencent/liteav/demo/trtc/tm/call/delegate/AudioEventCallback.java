/*
 * Notifies the caller once the voice call has entered its room.
 */
package com.tencent.liteav.demo.trtc.tm.call.delegate;

/**
 * 语音通话进房成功
 */
public interface AudioEventCallback {

    void onEnterRoomSuccess();
}
