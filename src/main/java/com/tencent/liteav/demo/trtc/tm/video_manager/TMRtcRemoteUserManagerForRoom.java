/*
 * Controls how remote users' video and audio are rendered and played through a shared TRTCCloud
 * instance, and keeps one RemoteUserConfig record per user id in the RemoteUserConfigHelper
 * singleton. Rendering calls branch on stream type: the big stream uses the main-view SDK calls
 * and the sub stream uses the sub-stream calls, while fill mode and rotation treat the small
 * stream like the big one. Render views come either from the caller or from the IView callback,
 * which also receives snapshot bitmaps. The *Available methods create a user's record, and the
 * update*, request and bean methods only act once that record exists.
 */
package com.tencent.liteav.demo.trtc.tm.video_manager;

import android.graphics.Bitmap;

import com.tencent.liteav.demo.trtc.sdkadapter.remoteuser.RemoteUserConfig;
import com.tencent.liteav.demo.trtc.sdkadapter.remoteuser.RemoteUserConfigHelper;
import com.tencent.liteav.demo.trtc.tm.tm_remoteuser.TMUserInfoBean;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

/**
 * Function: Exclusively managing the rendering and interaction events of each user
 * Description: For example, scaling rendered view, setting audio volume,
 *             setting mute under the interaction of multiple remote users
 */
public class TMRtcRemoteUserManagerForRoom {

    private static final String TAG = TMRtcRemoteUserManagerForRoom.class.getName();
    private TRTCCloud mTRTCCloud;

    /**
     * Host screen used to look up a user's render view by stream type and to receive finished
     * snapshots.
     */
    private final IView mIView;

    public TMRtcRemoteUserManagerForRoom(TRTCCloud tmTrtcCloud, IView iView) {
        mTRTCCloud = tmTrtcCloud;
        mIView = iView;
    }

    /**
     * Implemented by the host screen; getRemoteUserViewById may return null, in which case
     * unmuting starts no rendering.
     */
    public interface IView {
        void onRemoteViewStatusUpdate(String userId, boolean available);
        void onSnapshotRemoteView(Bitmap bitmap);

        TXCloudVideoView getRemoteUserViewById(String userId, int streamType);
    }

    /**
     * Stop/Resume rendering of the remote video
     */
    public void muteRemoteVideo(String userId, int streamType, boolean mute) {
        // Only the big and sub streams are handled here; the small stream and any other type do
        // nothing.
        if (streamType == TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG) {
            if (mute) {
                mTRTCCloud.stopRemoteView(userId);
            } else {
                // The view is looked up again on every unmute; a null view leaves the stream
                // stopped.
                TXCloudVideoView remoteUserViewById = mIView.getRemoteUserViewById(userId, streamType);
                if (null != remoteUserViewById) {
                    mTRTCCloud.startRemoteView(userId, remoteUserViewById);
                }
            }
        } else if (streamType == TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB) {
            if (mute) {
                mTRTCCloud.stopRemoteSubStreamView(userId);
            } else {
                TXCloudVideoView remoteUserViewById = mIView.getRemoteUserViewById(userId, streamType);
                if (null != remoteUserViewById) {
                    mTRTCCloud.startRemoteSubStreamView(userId, remoteUserViewById);
                }
            }
        }
    }

    /**
     * Stop/Resume audio playback
     */
    public void muteRemoteAudio(String userId, boolean mute) {
        mTRTCCloud.muteRemoteAudio(userId, mute);
    }

    /**
     * Choose a scale factor for the user's screen
     */
    public void setRemoteFillMode(String userId, int streamType, boolean fill) {
        // The small stream shares the main-view setting with the big stream, and every other type
        // goes to the sub-stream call. For example, fill=true with the big stream calls
        // setRemoteViewFillMode(userId, FILL), and fill=false with the sub stream calls
        // setRemoteSubStreamViewFillMode(userId, FIT).
        if (streamType == TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG
                || streamType == TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SMALL) {
            mTRTCCloud.setRemoteViewFillMode(userId, fill ? TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL : TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FIT);
        } else {
            mTRTCCloud.setRemoteSubStreamViewFillMode(userId, fill ? TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL : TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FIT);
        }
    }

    /**
     * Choose a rotation direction for the user's screen
     */
    public void setRemoteRotation(String userId, int streamType, int rotation) {
        // Same split as fill mode: big and small use the main-view rotation, and anything else
        // uses the sub-stream rotation.
        if (streamType == TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG
                || streamType == TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SMALL) {
            mTRTCCloud.setRemoteViewRotation(userId, rotation);
        } else {
            mTRTCCloud.setRemoteSubStreamViewRotation(userId, rotation);
        }
    }

    /**
     *  Screen screenshot for the rendered image of a remote
     */
    public void snapshotRemoteView(String userId, int streamType) {
        // The snapshot completes asynchronously; the listener passes the bitmap to mIView when the
        // SDK calls back, and drops it if there is no view.
        mTRTCCloud.snapshotVideo(userId, streamType, new TRTCCloudListener.TRTCSnapshotListener() {
            @Override
            public void onSnapshotComplete(Bitmap bitmap) {
                if (null != mIView) {
                    mIView.onSnapshotRemoteView(bitmap);
                }
            }
        });
    }

    /**
     * Adjust the volume of playback
     */
    public void setRemoteVolume(String userId, int streamType, int volume) {
        // The volume is set for the user as a whole, so streamType plays no part in the result.
        mTRTCCloud.setRemoteAudioVolume(userId, volume);
    }


    /**
     *  Remote 目前拥有的 streamtype
     */
    private static class TRTCVideoStream {
        public String userId;
        public int streamType;
    }

    /**
     * Turn off SDK render/canvas view rendering
     */
    public void remoteUserVideoUnavailable(String userId, int streamType) {
        // Only the big stream's rendering is stopped; a sub stream reported unavailable stays as
        // it is.
        if (streamType == TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG) {
            stopSDKRender(userId, streamType);
        }
    }

    /**
     * Turn on SDK render/canvas view rendering
     */
    public void remoteUserVideoAvailable(String userId, int streamType, TXCloudVideoView tvView) {

        System.out.println(" TMTRTCVideoCallActivity remoteUserVideoAvailable" + userId);
        TRTCVideoStream trtcVideoStream = new TRTCVideoStream();
        trtcVideoStream.userId = userId;
        trtcVideoStream.streamType = streamType;

        // The user's record is created on first sight so that later update and request calls find
        // it; an existing record is left unchanged, so a later call with another streamType does
        // not alter it.
        RemoteUserConfig remoteUser = RemoteUserConfigHelper.getInstance().getRemoteUser(userId);
        if(remoteUser == null){
            remoteUser = new RemoteUserConfig(userId, streamType);
            RemoteUserConfigHelper.getInstance().addRemoteUser(remoteUser);
        }

        // Only the big stream starts rendering here; if tvView is null, startSDKRender returns
        // without rendering.
        if (streamType == TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG) {
            startSDKRender(userId, streamType, tvView);
        }
    }

    public void remoteUserAudioAvailable(String userId, int streamType) {
        System.out.println(" TMTRTCVideoCallActivity remoteUserAudioAvailable" + userId);


        // Registers the user for audio the same way the video path does, without touching any
        // rendering.
        RemoteUserConfig remoteUser = RemoteUserConfigHelper.getInstance().getRemoteUser(userId);
        if(remoteUser == null){
            remoteUser = new RemoteUserConfig(userId, streamType);
            RemoteUserConfigHelper.getInstance().addRemoteUser(remoteUser);
        }
    }
    /**
     * Works like remoteUserAudioAvailable, but the video and audio flags are written only when the
     * record is newly created; an existing record keeps its earlier flags.
     */
    public void localUserAudioAvailable(String userId, int streamType, boolean enableVideo, boolean enableAudio) {
        System.out.println(" TMTRTCVideoCallActivity remoteUserAudioAvailable" + userId);


        RemoteUserConfig remoteUser = RemoteUserConfigHelper.getInstance().getRemoteUser(userId);
        if(remoteUser == null){
            remoteUser = new RemoteUserConfig(userId, streamType);
            remoteUser.setEnableVideo(enableVideo);
            remoteUser.setEnableAudio(enableAudio);
            RemoteUserConfigHelper.getInstance().addRemoteUser(remoteUser);
        }
    }

    /**
     * Each update method is a no-op when no record exists for the user, so a record must be
     * created by an *Available call first.
     */
    public void updateRemoteUserVideoStatus(String userId, boolean available) {
        RemoteUserConfig remoteUserConfig = RemoteUserConfigHelper.getInstance().getRemoteUser(userId);
        if(remoteUserConfig != null) {
            remoteUserConfig.setEnableVideo(available);
        }
    }
    /**
     * Returns null both when the user has no record and when the record has no bean.
     */
    public TMUserInfoBean getRemoteUserInfoBean(String userId) {
        RemoteUserConfig remoteUserConfig = RemoteUserConfigHelper.getInstance().getRemoteUser(userId);
        if(remoteUserConfig != null) {
            TMUserInfoBean bean = remoteUserConfig.getBean();
            if(bean != null) {
                return bean;
            }
        }
        return null;
    }
    public void updateRemoteUserAudioStatus(String userId, boolean available) {
        RemoteUserConfig remoteUserConfig = RemoteUserConfigHelper.getInstance().getRemoteUser(userId);
        if(remoteUserConfig != null) {
            remoteUserConfig.setEnableAudio(available);
        }
    }
    public void updateRemoteUserProfileStatus(String userId, TMUserInfoBean bean) {
        RemoteUserConfig remoteUserConfig = RemoteUserConfigHelper.getInstance().getRemoteUser(userId);
        if(remoteUserConfig != null) {
            remoteUserConfig.setBean(bean);
        }

    }
    /**
     * Marks a repeated request from the user. If a bean exists, its againReq flag is set to true;
     * if not, a new bean is attached and the flag is not set by this call.
     */
    public void updateRemoteUserReqEvent(String userId) {
        RemoteUserConfig remoteUserConfig = RemoteUserConfigHelper.getInstance().getRemoteUser(userId);
        if(remoteUserConfig != null) {
            TMUserInfoBean bean = remoteUserConfig.getBean();
            if(bean != null) {
                bean.setAgainReq(true);
            }else{
                TMUserInfoBean userBean = new TMUserInfoBean(userId);
                remoteUserConfig.setBean(userBean);
            }
        }
    }
    /**
     * Returns true when the user has no record at all. If the record has no bean, a new bean is
     * attached and false is returned. Otherwise the bean's againReq flag is returned. For example,
     * for a known user without a bean, the first call returns false and a later
     * updateRemoteUserReqEvent call sets the flag that this method then reads.
     */
    public boolean jugleRemoteUserReqEvent(String userId) {
        RemoteUserConfig remoteUserConfig = RemoteUserConfigHelper.getInstance().getRemoteUser(userId);
        if(remoteUserConfig != null) {
            TMUserInfoBean bean = remoteUserConfig.getBean();
            if(bean != null) {
                return bean.getAgainReq();
            } else{
                TMUserInfoBean userBean = new TMUserInfoBean(userId);
                remoteUserConfig.setBean(userBean);
                return false;
            }
        }
        return true;
    }
    /**
     * remove local user/remote user config bean
     */
    public void removeRemoteUser(String userId) {
        // 存在本地的 remoteUserConfig 需要移除
        RemoteUserConfigHelper.getInstance().removeRemoteUser(userId);
        // The record is removed before rendering stops; only the big-stream view is stopped here,
        // not the sub stream.
        mTRTCCloud.stopRemoteView(userId);
    }

    /**
     * 通知 SDK 开始渲染视频流
     */
    private void startSDKRender(String userId, int streamType, TXCloudVideoView tvView) {
        // A null view means nothing is rendered and the fill mode is not changed.
        if (tvView == null) {
            return;
        }

        if (streamType == TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG) {
            System.out.println("TMTRTCVideoCallActivity startSDKRender TRTC_VIDEO_STREAM_TYPE_BIG");
            // The fill mode is reset to FILL each time rendering starts, which overrides any
            // earlier setRemoteFillMode choice for this user.
            mTRTCCloud.setRemoteViewFillMode(userId, TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL);
            mTRTCCloud.startRemoteView(userId, tvView);
        } else if (streamType == TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB){

            mTRTCCloud.setRemoteSubStreamViewFillMode(userId, TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL);
            mTRTCCloud.startRemoteSubStreamView(userId, tvView);
        }
    }

    /**
     * 通知 SDK 停止渲染视频流
     */
    private void stopSDKRender(String userId, int streamType) {
        // The small stream and any other type are ignored.
        if (streamType == TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG) {
            mTRTCCloud.stopRemoteView(userId);
        } else if (streamType == TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB){
            mTRTCCloud.stopRemoteSubStreamView(userId);
        }
    }
}
