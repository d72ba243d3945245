/*
 * Adapts the TRTC SDK's callback class to a TRTCCloudManagerListener, relaying each event it
 * handles to that listener. The listener is held only weakly, so this object never keeps it alive.
 * Each relaying method fetches the referent and drops the event if it has been collected. Room and
 * connection events are logged before they are relayed. onUserEnter, onUserExit, onTryToReconnect
 * and onMicDidReady are only logged, and onStatistics is ignored.
 */
package com.tencent.liteav.demo.trtc.tm.video_manager;

import android.os.Bundle;
import android.util.Log;

import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.tencent.trtc.TRTCStatistics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TRTCCloudListenerImpl extends TRTCCloudListener {
    private static final String                  TAG = TRTCCloudListenerImpl.class.getName();
    /**
     * Weak reference to the receiver. Once the listener is unreachable elsewhere, events stop
     * being delivered and no error is raised.
     */
    private WeakReference<TRTCCloudManagerListener> mWefListener;

    /**
     * Keeps only a weak reference to listener, so the caller must hold its own strong reference
     * for as long as it wants callbacks.
     */
    public TRTCCloudListenerImpl(TRTCCloudManagerListener listener) {
        mWefListener = new WeakReference<>(listener);
    }

    @Override
    public void onEnterRoom(long elapsed) {
        Log.i(TAG, "onEnterRoom: elapsed = " + elapsed);
        // Reads the reference once into a local, so the null check and the call use the same
        // object even if collection happens in between.
        TRTCCloudManagerListener listener = mWefListener.get();
        if (listener != null) {
            listener.onEnterRoom(elapsed);
        }
    }

    @Override
    public void onExitRoom(int reason) {
        Log.i(TAG, "onExitRoom: reason = " + reason);
        TRTCCloudManagerListener listener = mWefListener.get();
        if (listener != null) {
            listener.onExitRoom(reason);
        }
    }

    @Override
    public void onError(int errCode, String errMsg, Bundle extraInfo) {
        // Forwards extraInfo unchanged along with the code and message, but only the code and
        // message are logged.
        Log.i(TAG, "onError: errCode = " + errCode + " errMsg = " + errMsg);
        TRTCCloudManagerListener listener = mWefListener.get();
        if (listener != null) {
            listener.onError(errCode, errMsg, extraInfo);
        }
    }

    @Override
    public void onUserEnter(String userId) {
        // Only logged; onRemoteUserEnterRoom below is the event that reaches the listener.
        Log.i(TAG, "onRemoteUserEnterRoom: userId = " + userId);
    }

    @Override
    public void onUserExit(String userId, int reason) {
        // Only logged; departures reach the listener through onRemoteUserLeaveRoom.
        Log.i(TAG, "onUserExit: userId = " + userId + " reason = " + reason);
    }

    @Override
    public void onRemoteUserLeaveRoom(String userId, int reason) {
        Log.i(TAG, "onRemoteUserLeaveRoom: userId = " + userId + " reason = " + reason);
        TRTCCloudManagerListener listener = mWefListener.get();
        if (listener != null) {
            listener.onRemoteUserLeaveRoom(userId, reason);
        }
    }

    @Override
    public void onRemoteUserEnterRoom(String userId) {
        Log.i(TAG, "onRemoteUserEnterRoom: userId = " + userId);
        TRTCCloudManagerListener listener = mWefListener.get();
        if (listener != null) {
            listener.onRemoteUserEnterRoom(userId);
        }
    }

    @Override
    public void onCameraDidReady() {
        // In the device and connection callbacks, super is invoked before logging and relaying.
        super.onCameraDidReady();
        Log.i(TAG, "onCameraDidReady: userId = ");
        TRTCCloudManagerListener listener = mWefListener.get();
        if (listener != null) {
            listener.onCameraDidReady();
        }
    }

    @Override
    public void onConnectionLost() {
        super.onConnectionLost();
        Log.i(TAG, "onConnectionLost: userId = ");
        TRTCCloudManagerListener listener = mWefListener.get();
        if (listener != null) {
            listener.onConnectionLost();
        }
    }

    @Override
    public void onTryToReconnect() {
        super.onTryToReconnect();
        // Reconnect attempts are only logged; the listener hears onConnectionLost and later
        // onConnectionRecovery.
        Log.i(TAG, "onTryToReconnect: userId = ");
    }

    @Override
    public void onConnectionRecovery() {
        super.onConnectionRecovery();
        Log.i(TAG, "onConnectionRecovery: userId = ");
        TRTCCloudManagerListener listener = mWefListener.get();
        if (listener != null) {
            listener.onConnectionRecovery();
        }
    }

    @Override
    public void onMicDidReady() {
        super.onMicDidReady();
        // The microphone-ready event is only logged and never reaches the listener.
        Log.i(TAG, "onMicDidReady: userId = ");
    }

    @Override
    public void onUserVideoAvailable(String userId, boolean available) {
        // Main streams and sub streams are relayed through separate methods, so the listener
        // receives availability for each kind independently per userId.
        Log.i(TAG, "onUserVideoAvailable: userId = " + userId + " available = " + available);
        TRTCCloudManagerListener listener = mWefListener.get();
        if (listener != null) {
            listener.onUserVideoAvailable(userId, available);
        }
    }

    @Override
    public void onUserSubStreamAvailable(String userId, boolean available) {
        Log.i(TAG, "onUserSubStreamAvailable: userId = " + userId + " available = " + available);
        TRTCCloudManagerListener listener = mWefListener.get();
        if (listener != null) {
            listener.onUserSubStreamAvailable(userId, available);
        }
    }

    @Override
    public void onUserAudioAvailable(String userId, boolean available) {
        Log.i(TAG, "onUserAudioAvailable: userId = " + userId + " available = " + available);
        TRTCCloudManagerListener listener = mWefListener.get();
        if (listener != null) {
            listener.onUserAudioAvailable(userId, available);
        }
    }

    @Override
    public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
        Log.i(TAG, "onFirstVideoFrame: userId = " + userId + " streamType = " + streamType
                + " width = " + width + " height = " + height);
        TRTCCloudManagerListener listener = mWefListener.get();
        if (listener != null) {
            listener.onFirstVideoFrame(userId, streamType, width, height);
        }
    }

    @Override
    public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes,
                                  int totalVolume) {
        // Volume, network quality, cross-room, audio effect and message callbacks are relayed
        // without logging, unlike the room events above.
        TRTCCloudManagerListener listener = mWefListener.get();
        if (listener != null) {
            listener.onUserVoiceVolume(userVolumes, totalVolume);
        }
    }

    @Override
    public void onConnectOtherRoom(String userID, int errCode, String errMsg) {
        TRTCCloudManagerListener listener = mWefListener.get();
        if (listener != null) {
            listener.onConnectOtherRoom(userID, errCode, errMsg);
        }
    }

    @Override
    public void onDisConnectOtherRoom(int errCode, String errMsg) {
        TRTCCloudManagerListener listener = mWefListener.get();
        if (listener != null) {
            listener.onDisConnectOtherRoom(errCode, errMsg);
        }
    }


    @Override
    public void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality) {
        TRTCCloudManagerListener listener = mWefListener.get();
        if (listener != null) {
            listener.onNetworkQuality(localQuality, remoteQuality);
        }
    }

    /**
     * Overridden with an empty body, so statistics never reach the listener.
     */
    @Override
    public void onStatistics(TRTCStatistics statistics) {
    }

    @Override
    public void onAudioEffectFinished(int effectId, int code) {
        TRTCCloudManagerListener listener = mWefListener.get();
        if (listener != null) {
            listener.onAudioEffectFinished(effectId, code);
        }
    }

    @Override
    public void onRecvCustomCmdMsg(String userId, int cmdID, int seq, byte[] message) {
        // The payload array is passed on as the same reference, so the listener works on the SDK's
        // array directly.
        TRTCCloudManagerListener listener = mWefListener.get();
        if (listener != null) {
            listener.onRecvCustomCmdMsg(userId, cmdID, seq, message);
        }
    }

    @Override
    public void onRecvSEIMsg(String userId, byte[] data) {
        TRTCCloudManagerListener listener = mWefListener.get();
        if (listener != null) {
            listener.onRecvSEIMsg(userId, data);
        }
    }
}
