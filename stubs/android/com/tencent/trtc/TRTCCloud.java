// Stand-in for Tencent TRTC's TRTCCloud (the SDK needs native libraries that don't run here): rooms without media.
// An in-process room registry joins the clients that enter the same room id: each hears, on the main thread, who
// else is there (onRemoteUserEnterRoom / onRemoteUserLeaveRoom), whose microphone and camera are on
// (onUserAudioAvailable / onUserVideoAvailable), and their custom command messages. Nothing is captured, sent,
// played or drawn, so view, volume, route, camera and render settings have no effect.
package com.tencent.trtc;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TRTCCloud {

    /** onEnterRoom / onError code when the room id or user id is missing. */
    public static final int ERR_ENTER_ROOM_PARAM_NULL = -3316;

    private static TRTCCloud sInstance;
    /** Room id to the clients in it, in order of entry; guarded by TRTCCloud.class. */
    private static final Map<Integer, List<TRTCCloud>> sRooms = new HashMap<>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TRTCCloudListener mListener;
    private TRTCCloudDef.TRTCParams mParams;
    private boolean mLocalAudio;
    private boolean mLocalAudioMuted;
    private boolean mLocalVideo;
    private boolean mLocalVideoMuted;
    private int mCmdSeq;

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TRTCCloud();
        }
        return sInstance;
    }

    /** Another client in this process, e.g. a second user in the same room. */
    public TRTCCloud createSubCloud() {
        return new TRTCCloud();
    }

    public void setListener(TRTCCloudListener listener) {
        mListener = listener;
    }

    // ---- room -----------------------------------------------------------------------------------

    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        final long start = SystemClock.elapsedRealtime();
        // The scene argument and params.role are ignored. In the SDK, an audience member in the
        // live scene cannot publish and is not announced to the others. Here every client is
        // announced on entry, and its microphone and camera states reach the room whatever its
        // role.
        if (params == null || params.roomId <= 0 || TextUtils.isEmpty(params.userId)) {
            post(new Event() {
                @Override
                public void fire(TRTCCloudListener listener) {
                    listener.onError(ERR_ENTER_ROOM_PARAM_NULL, "enterRoom: room id and user id are required", new Bundle());
                    listener.onEnterRoom(ERR_ENTER_ROOM_PARAM_NULL);
                }
            });
            return;
        }
        List<TRTCCloud> others;
        synchronized (TRTCCloud.class) {
            leaveRoom();
            mParams = params;
            List<TRTCCloud> members = sRooms.get(params.roomId);
            if (members == null) {
                members = new ArrayList<>();
                sRooms.put(params.roomId, members);
            }
            others = new ArrayList<>(members);
            members.add(this);
        }
        post(new Event() {
            @Override
            public void fire(TRTCCloudListener listener) {
                listener.onEnterRoom(Math.max(1, SystemClock.elapsedRealtime() - start));
            }
        });
        final String userId = params.userId;
        for (final TRTCCloud other : others) {
            final String otherId = other.mParams.userId;
            final boolean otherAudio = other.audioAvailable();
            final boolean otherVideo = other.videoAvailable();
            post(new Event() {
                @Override
                public void fire(TRTCCloudListener listener) {
                    listener.onRemoteUserEnterRoom(otherId);
                    if (otherAudio) {
                        listener.onUserAudioAvailable(otherId, true);
                    }
                    if (otherVideo) {
                        listener.onUserVideoAvailable(otherId, true);
                    }
                }
            });
            final boolean audio = audioAvailable();
            final boolean video = videoAvailable();
            other.post(new Event() {
                @Override
                public void fire(TRTCCloudListener listener) {
                    listener.onRemoteUserEnterRoom(userId);
                    if (audio) {
                        listener.onUserAudioAvailable(userId, true);
                    }
                    if (video) {
                        listener.onUserVideoAvailable(userId, true);
                    }
                }
            });
        }
    }

    public void exitRoom() {
        boolean wasInRoom;
        synchronized (TRTCCloud.class) {
            wasInRoom = mParams != null;
            leaveRoom();
        }
        if (wasInRoom) {
            post(new Event() {
                @Override
                public void fire(TRTCCloudListener listener) {
                    listener.onExitRoom(0);
                }
            });
        }
    }

    /** Leaves the current room, telling the others; call holding TRTCCloud.class. */
    private void leaveRoom() {
        if (mParams == null) {
            return;
        }
        final String userId = mParams.userId;
        int roomId = mParams.roomId;
        List<TRTCCloud> members = sRooms.get(roomId);
        mParams = null;
        if (members == null) {
            return;
        }
        members.remove(this);
        if (members.isEmpty()) {
            sRooms.remove(roomId);
        }
        for (TRTCCloud other : members) {
            other.post(new Event() {
                @Override
                public void fire(TRTCCloudListener listener) {
                    listener.onRemoteUserLeaveRoom(userId, 0);
                }
            });
        }
    }

    // ---- local audio and video ------------------------------------------------------------------

    public void startLocalAudio() {
        mLocalAudio = true;
        post(new Event() {
            @Override
            public void fire(TRTCCloudListener listener) {
                listener.onMicDidReady();
            }
        });
        announce(true);
    }

    public void stopLocalAudio() {
        mLocalAudio = false;
        announce(true);
    }

    public void muteLocalAudio(boolean mute) {
        mLocalAudioMuted = mute;
        announce(true);
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        mLocalVideo = true;
        post(new Event() {
            @Override
            public void fire(TRTCCloudListener listener) {
                listener.onCameraDidReady();
            }
        });
        announce(false);
    }

    public void stopLocalPreview() {
        mLocalVideo = false;
        announce(false);
    }

    public void muteLocalVideo(boolean mute) {
        mLocalVideoMuted = mute;
        announce(false);
    }

    public void switchCamera() {
    }

    public void enableCustomVideoCapture(boolean enable) {
        mLocalVideo = enable;
        announce(false);
    }

    public void sendCustomVideoData(TRTCCloudDef.TRTCVideoFrame frame) {
    }

    public void setVideoEncoderRotation(int rotation) {
    }

    private boolean audioAvailable() {
        return mLocalAudio && !mLocalAudioMuted;
    }

    private boolean videoAvailable() {
        return mLocalVideo && !mLocalVideoMuted;
    }

    /** Tells the others in the room whether this client's audio (or video) is on. */
    private void announce(final boolean audio) {
        final boolean available = audio ? audioAvailable() : videoAvailable();
        List<TRTCCloud> roommates = roommates();
        if (roommates.isEmpty()) {
            return;
        }
        final String userId = mParams.userId;
        for (TRTCCloud other : roommates) {
            other.post(new Event() {
                @Override
                public void fire(TRTCCloudListener listener) {
                    if (audio) {
                        listener.onUserAudioAvailable(userId, available);
                    } else {
                        listener.onUserVideoAvailable(userId, available);
                    }
                }
            });
        }
    }

    private List<TRTCCloud> roommates() {
        synchronized (TRTCCloud.class) {
            List<TRTCCloud> others = new ArrayList<>();
            if (mParams != null && sRooms.get(mParams.roomId) != null) {
                others.addAll(sRooms.get(mParams.roomId));
                others.remove(this);
            }
            return others;
        }
    }

    // ---- remote users ---------------------------------------------------------------------------

    public void startRemoteView(String userId, TXCloudVideoView view) {
    }

    public void stopRemoteView(String userId) {
    }

    public void startRemoteSubStreamView(String userId, TXCloudVideoView view) {
    }

    public void stopRemoteSubStreamView(String userId) {
    }

    public void setRemoteViewFillMode(String userId, int mode) {
    }

    public void setRemoteSubStreamViewFillMode(String userId, int mode) {
    }

    public void setRemoteViewRotation(String userId, int rotation) {
    }

    public void setRemoteSubStreamViewRotation(String userId, int rotation) {
    }

    public void muteRemoteAudio(String userId, boolean mute) {
    }

    public void muteAllRemoteAudio(boolean mute) {
    }

    public void muteRemoteVideoStream(String userId, boolean mute) {
    }

    public void setRemoteAudioVolume(String userId, int volume) {
    }

    public void muteAllRemoteVideoStreams(boolean mute) {
    }

    /** No frame was ever rendered, so the snapshot is null. */
    public void snapshotVideo(String userId, int streamType, final TRTCCloudListener.TRTCSnapshotListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSnapshotComplete(null);
            }
        });
    }

    // ---- device settings ------------------------------------------------------------------------

    public void setAudioRoute(int route) {
    }

    public void setSystemVolumeType(int type) {
    }

    public void setAudioPlayoutVolume(int volume) {
    }

    public void enableAudioEarMonitoring(boolean enable) {
    }

    public void setGSensorMode(int mode) {
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
    }

    /** Volume reports need audio; with no media there is nothing to report. */
    public void enableAudioVolumeEvaluation(int intervalMs) {
    }

    // ---- messages -------------------------------------------------------------------------------

    /** Delivers data to the others in the room as command cmdId (1 to 10); false when not in a room. */
    public boolean sendCustomCmdMsg(final int cmdId, final byte[] data, boolean reliable, boolean ordered) {
        // The reliable and ordered flags are ignored, and neither the size of data nor the send
        // rate is limited, whereas the SDK caps both. Each roommate gets every message in send
        // order, and receives the same data array that was passed in.
        if (mParams == null || cmdId < 1 || cmdId > 10) {
            return false;
        }
        final String userId = mParams.userId;
        final int seq = ++mCmdSeq;
        for (TRTCCloud other : roommates()) {
            other.post(new Event() {
                @Override
                public void fire(TRTCCloudListener listener) {
                    listener.onRecvCustomCmdMsg(userId, cmdId, seq, data);
                }
            });
        }
        return true;
    }

    private interface Event {
        void fire(TRTCCloudListener listener);
    }

    private void post(final Event event) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    event.fire(mListener);
                }
            }
        });
    }
}
