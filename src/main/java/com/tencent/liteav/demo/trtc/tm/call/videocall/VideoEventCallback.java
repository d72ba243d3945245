package com.tencent.liteav.demo.trtc.tm.call.videocall;

import com.tencent.liteav.demo.trtc.tm.call.delegate.AudioEventCallback;

/**
 * 视频通话进房成功：与语音通话相同
 */
public interface VideoEventCallback extends AudioEventCallback {
}
