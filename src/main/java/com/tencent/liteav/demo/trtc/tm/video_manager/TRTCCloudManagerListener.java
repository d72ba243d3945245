/*
 * Receives the TRTC SDK events forwarded by TRTCCloudListenerImpl: room entry and exit, errors,
 * remote users and their streams, volumes, statistics, cross-room links, network quality, custom
 * messages and connection state. Every abstract method must be implemented, while the default
 * methods do nothing unless overridden.
 */
package com.tencent.liteav.demo.trtc.tm.video_manager;

import android.os.Bundle;

import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCStatistics;

import java.util.ArrayList;

/**
 * TRTCCloudManager 转发的 SDK 事件（见 TRTCCloudListenerImpl）
 */
public interface TRTCCloudManagerListener {

    void onEnterRoom(long elapsed);

    void onExitRoom(int reason);

    void onError(int errCode, String errMsg, Bundle extraInfo);

    void onUserEnter(String userId);

    void onUserExit(String userId, int reason);

    /**
     * 远端用户进入、离开房间；不关心的实现（如 TMTRTCMoreVideoCallActivity，它按 onUserExit 处理）可以不处理
     */
    default void onRemoteUserEnterRoom(String userId) {
    }

    /**
     * Empty by default, like the enter hook above, so leaves go unnoticed unless an implementation
     * overrides it.
     */
    default void onRemoteUserLeaveRoom(String userId, int reason) {
    }

    void onUserVideoAvailable(String userId, boolean available);

    void onUserSubStreamAvailable(String userId, boolean available);

    void onUserAudioAvailable(String userId, boolean available);

    void onFirstVideoFrame(String userId, int streamType, int width, int height);

    /**
     * Each call carries the per-user volumes together with one total value.
     */
    void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume);

    void onStatistics(TRTCStatistics statistics);

    void onConnectOtherRoom(String userId, int errCode, String errMsg);

    void onDisConnectOtherRoom(int errCode, String errMsg);

    void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality);

    void onAudioEffectFinished(int effectId, int code);

    void onRecvCustomCmdMsg(String userId, int cmdId, int seq, byte[] message);

    void onRecvSEIMsg(String userId, byte[] data);

    /**
     * 摄像头就绪、连接断开与恢复；不关心的实现可以不处理
     */
    default void onCameraDidReady() {
    }

    default void onConnectionLost() {
    }

    default void onConnectionRecovery() {
    }

    void onStartLinkMic();
}
