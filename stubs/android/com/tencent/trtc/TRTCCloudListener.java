// Stand-in for Tencent TRTC's TRTCCloudListener (the SDK needs native libraries that don't run here): the events
// of a TRTCCloud, each doing nothing unless overridden.
package com.tencent.trtc;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.util.ArrayList;

public abstract class TRTCCloudListener {

    public interface TRTCSnapshotListener {
        void onSnapshotComplete(Bitmap bitmap);
    }

    /** elapsed > 0: ms taken to enter; < 0: the error code of a failed entry. */
    public void onEnterRoom(long elapsed) {
    }

    public void onExitRoom(int reason) {
    }

    public void onError(int errCode, String errMsg, Bundle extraInfo) {
    }

    public void onUserEnter(String userId) {
    }

    public void onUserExit(String userId, int reason) {
    }

    public void onRemoteUserEnterRoom(String userId) {
    }

    public void onRemoteUserLeaveRoom(String userId, int reason) {
    }

    public void onCameraDidReady() {
    }

    public void onMicDidReady() {
    }

    public void onConnectionLost() {
    }

    public void onTryToReconnect() {
    }

    public void onConnectionRecovery() {
    }

    public void onUserVideoAvailable(String userId, boolean available) {
    }

    public void onUserSubStreamAvailable(String userId, boolean available) {
    }

    public void onUserAudioAvailable(String userId, boolean available) {
    }

    public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
    }

    public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
    }

    public void onConnectOtherRoom(String userId, int errCode, String errMsg) {
    }

    public void onDisConnectOtherRoom(int errCode, String errMsg) {
    }

    public void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality) {
    }

    public void onStatistics(TRTCStatistics statistics) {
    }

    public void onAudioEffectFinished(int effectId, int code) {
    }

    public void onRecvCustomCmdMsg(String userId, int cmdId, int seq, byte[] message) {
    }

    public void onRecvSEIMsg(String userId, byte[] data) {
    }
}
