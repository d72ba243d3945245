package com.tencent.liteav.demo.trtc.tm.call.videocall;

import com.tencent.liteav.demo.trtc.tm.call.audiocall.TMRtcAudioEventDelegate;

/**
 * 视频通话的事件回调：与语音通话相同（进出房间、对方进出、挂断、拒绝、取消、出错、网络状况）
 */
public interface TMRtcVideoEventDelegate extends TMRtcAudioEventDelegate {
}
