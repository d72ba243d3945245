/*
 * Tracks which remote user and stream-type pairs are being rendered, makes sure each user has an
 * entry in RemoteUserConfigHelper, and drives TRTCCloud start and stop of the remote views. Sub
 * streams render with FIT and all other streams with FILL. The availability callbacks add and
 * remove tracked streams. removeRemoteUser drops all of a user's streams, and destroy stops every
 * tracked stream and releases the view reference. Custom render and mix user id are stored for
 * callers.
 */
package com.tencent.liteav.demo.trtc.sdkadapter.remoteuser;

import android.graphics.Bitmap;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

import java.util.ArrayList;
import java.util.List;

/**
 * 远端用户的画面渲染：开始/停止远端画面，保存各远端用户的设置
 */
public class TRTCRemoteUserManager {
    private TRTCCloud mTRTCCloud;
    private IView mIView;
    private boolean mIsCustomRender;
    private String mMixUserId;
    /** 正在显示的远端画面 */
    private final List<TRTCVideoStream> mVideoStreams = new ArrayList<>();

    /**
     * The TRTCCloud instance is used for every start and stop call, and the IView reference is
     * dropped in destroy.
     */
    public TRTCRemoteUserManager(TRTCCloud trtcCloud, IView iView, boolean isCustomRender) {
        mTRTCCloud = trtcCloud;
        mIView = iView;
        mIsCustomRender = isCustomRender;
    }

    public interface IView {
        void onRemoteViewStatusUpdate(String userId, boolean isVideoAvailable);

        TXCloudVideoView getRemoteUserViewById(String userId, int streamType);

        void onSnapshotRemoteView(Bitmap bitmap);
    }

    private static class TRTCVideoStream {
        public String userId;
        public int streamType;
    }

    public void setMixUserId(String mixUserId) {
        mMixUserId = mixUserId;
    }

    /**
     * 远端画面有变化时更新云端混流（以 mMixUserId 为主画面）。
     * 只有打开混流时才需要；本地房间没有云端混流，因此不做处理。
     */
    public void updateCloudMixtureParams() {
    }

    /**
     * On the first video from an unknown user, a config is registered with this stream type. Video
     * is marked enabled for any stream type.
     */
    public void remoteUserVideoAvailable(String userId, int streamType, TXCloudVideoView videoView) {
        RemoteUserConfig remoteUser = RemoteUserConfigHelper.getInstance().getRemoteUser(userId);
        if (remoteUser == null) {
            remoteUser = new RemoteUserConfig(userId, streamType);
            RemoteUserConfigHelper.getInstance().addRemoteUser(remoteUser);
        }
        remoteUser.setEnableVideo(true);
        // Each user and stream-type pair is tracked at most once, while rendering is restarted on
        // every call.
        if (findStream(userId, streamType) == null) {
            TRTCVideoStream stream = new TRTCVideoStream();
            stream.userId = userId;
            stream.streamType = streamType;
            mVideoStreams.add(stream);
        }
        startSDKRender(userId, streamType, videoView);
    }

    public void remoteUserVideoUnavailable(String userId, int streamType) {
        RemoteUserConfig remoteUser = RemoteUserConfigHelper.getInstance().getRemoteUser(userId);
        // Only the big stream clears the user's video flag. A sub stream going away leaves the
        // flag as it was.
        if (remoteUser != null && streamType == TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG) {
            remoteUser.setEnableVideo(false);
        }
        TRTCVideoStream stream = findStream(userId, streamType);
        if (stream != null) {
            mVideoStreams.remove(stream);
        }
        stopSDKRender(userId, streamType);
    }

    /**
     * Removes the config and every tracked stream of the user. Both the main and the sub view are
     * stopped even if neither was tracked.
     */
    public void removeRemoteUser(String userId) {
        RemoteUserConfigHelper.getInstance().removeRemoteUser(userId);
        // Matches are collected first and removed afterwards, because removing while iterating the
        // list would throw ConcurrentModificationException.
        List<TRTCVideoStream> gone = new ArrayList<>();
        for (TRTCVideoStream stream : mVideoStreams) {
            if (stream.userId.equals(userId)) {
                gone.add(stream);
            }
        }
        mVideoStreams.removeAll(gone);
        mTRTCCloud.stopRemoteView(userId);
        mTRTCCloud.stopRemoteSubStreamView(userId);
    }

    /**
     * Stops rendering for every tracked stream, then empties the list. The view callback is null
     * afterwards.
     */
    public void destroy() {
        for (TRTCVideoStream stream : mVideoStreams) {
            stopSDKRender(stream.userId, stream.streamType);
        }
        mVideoStreams.clear();
        mIView = null;
    }

    private TRTCVideoStream findStream(String userId, int streamType) {
        for (TRTCVideoStream stream : mVideoStreams) {
            if (stream.userId.equals(userId) && stream.streamType == streamType) {
                return stream;
            }
        }
        return null;
    }

    private void startSDKRender(String userId, int streamType, TXCloudVideoView videoView) {
        // With no view there is nothing to render into. The stream stays tracked anyway.
        if (videoView == null) {
            return;
        }
        if (streamType == TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB) {
            mTRTCCloud.setRemoteSubStreamViewFillMode(userId, TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FIT);
            mTRTCCloud.startRemoteSubStreamView(userId, videoView);
        } else {
            mTRTCCloud.setRemoteViewFillMode(userId, TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL);
            mTRTCCloud.startRemoteView(userId, videoView);
        }
    }

    private void stopSDKRender(String userId, int streamType) {
        // Any type other than SUB, including the big stream and others, stops the main remote
        // view.
        if (streamType == TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB) {
            mTRTCCloud.stopRemoteSubStreamView(userId);
        } else {
            mTRTCCloud.stopRemoteView(userId);
        }
    }
}
