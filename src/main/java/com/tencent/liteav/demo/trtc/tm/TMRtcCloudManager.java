/*
 * Connects one user to a real-time audio/video room and keeps a grid of video tiles in step with
 * the room's events. The constructor copies the room parameters, then init builds the cloud
 * manager and the remote-user manager on the same shared TRTCCloud. setmTRTCVideoLayout must also
 * be called before enterRoom, because the first local preview takes its view from that layout.
 * Room callbacks from the cloud manager and tile clicks from the layout come back to this class,
 * which forwards them to the SDK, the remote-user manager or the layout.
 */
package com.tencent.liteav.demo.trtc.tm;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.liteav.demo.trtc.sdkadapter.feature.AudioConfig;
import com.tencent.liteav.demo.trtc.sdkadapter.feature.VideoConfig;
import com.tencent.liteav.demo.trtc.sdkadapter.remoteuser.TRTCRemoteUserManager;
import com.tencent.liteav.demo.trtc.tm.video_manager.ConfigHelper;
import com.tencent.liteav.demo.trtc.tm.video_manager.TRTCCloudManager;
import com.tencent.liteav.demo.trtc.tm.video_manager.TRTCCloudManagerListener;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCStatistics;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class TMRtcCloudManager implements TRTCCloudManagerListener, TRTCCloudManager.IView,
        TRTCRemoteUserManager.IView , TMTRTCVideoGridLayoutManager.IVideoLayoutListener{

    /**
     * Must be the TMTestActivity hosting the call, because onError casts it to that type to close
     * the screen.
     */
    private Context                     mContext;
    private TRTCCloudManager            mTRTCCloudManager;
    private TRTCRemoteUserManager       mTRTCRemoteUserManager;
    private TMRtcParams                 mRtcParams;
    /**
     * SDK entry parameters built once in the constructor; its userId is also the key for the local
     * tile in the layout.
     */
    private TRTCCloudDef.TRTCParams     mTRTCParams;
    /**
     * Stays null until setmTRTCVideoLayout is called; every method that touches tiles relies on it
     * being set.
     */
    private TMTRTCVideoGridLayoutManager mTRTCVideoLayout;

    /**
     * The process-wide shared instance, so this class and both managers built in init act on the
     * same SDK object.
     */
    private TRTCCloud                   mTRTCCloud;

    private int                         mRoomId;
    private int                         mAppScene;

    /**
     * Compared with the userId given to click callbacks to decide whether a tile is the local user
     * or a remote one.
     */
    private String                      mUserId;


    public TMRtcCloudManager(Context context, TMRtcParams rtcParams) {
        mRtcParams = rtcParams;
        // The last two string arguments of the SDK parameters are left empty; only app id, user,
        // signature and room come from rtcParams.
        mTRTCParams = new TRTCCloudDef.TRTCParams(rtcParams.sdkAppId, rtcParams.userId,
                rtcParams.userSig, rtcParams.roomId, "", "");
        mContext = context;
        mRoomId = rtcParams.roomId;
        mTRTCCloud = TRTCCloud.sharedInstance(mContext);

        mAppScene = rtcParams.appScene;
        mUserId = rtcParams.userId;
    }

    /**
     * 初始化
     * 1，根据传入的参数初始化TRTCCloudManager
     * 2,设置TRTCCloudManager的UI回调和TRTC回调
     * 3,初始化TRTCCloudManager里面的参数，设置系统音量类型和免提模式
     * 4，new TRTCRemoteUserManager对象，设置UI回调，设置混流的userId
     */
    public void init(){
        // Must run before enterRoom, exitRoom or any other method that uses the managers, since
        // they are null until here.
        mTRTCCloudManager = new TRTCCloudManager(mContext, mTRTCCloud, mTRTCParams, mAppScene);
        mTRTCCloudManager.setViewListener(this);
        mTRTCCloudManager.setTRTCListener(this);
        // Capture, render and receive flags go in here, so they are fixed for the life of this
        // manager.
        mTRTCCloudManager.initTRTCManager(mRtcParams.isCustomCaptureAndRender, mRtcParams.receivedAudio, mRtcParams.receivedVideo);
        mTRTCCloudManager.setSystemVolumeType(mRtcParams.volumeType);
        mTRTCCloudManager.enableAudioHandFree(mRtcParams.isAudioHandFreeMode);

        mTRTCRemoteUserManager = new TRTCRemoteUserManager(mTRTCCloud, this, mRtcParams.isCustomCaptureAndRender);
        // The mix is keyed to the local user's id, so later calls to updateCloudMixtureParams
        // build it around this user.
        mTRTCRemoteUserManager.setMixUserId(mRtcParams.userId);
    }


    public void setmTRTCVideoLayout(TMTRTCVideoGridLayoutManager videoLayout) {
        mTRTCVideoLayout = videoLayout;
        // Registers this object for the layout's tile-click callbacks such as onClickItemMuteVideo
        // and onClickFrontCamera.
        mTRTCVideoLayout.setIVideoLayoutListener(this);
    }

    /**
     * 1，ConfigHelper getInstance getVideoConfig
     * 2，ConfigHelper getInstance getAudioConfig
     * 3，设置setEnableVideo为true
     * 4，设置setPublishVideo为true
     * 5，开始初次预览
     * 6，开始本地音频采集
     * 7，设置setEnableAudio为true
     * 8，按配置设置耳返
     * 9，进入房间
     */
    public void enterRoom() {

        // Both configs come from the shared ConfigHelper, so the flags set below stay visible to
        // other code that reads that helper.
        VideoConfig videoConfig = ConfigHelper.getInstance().getVideoConfig();
        AudioConfig audioConfig = ConfigHelper.getInstance().getAudioConfig();

        videoConfig.setEnableVideo(true);
        videoConfig.setPublishVideo(true);
        // Starts the camera before the room is entered, so local video is already running when the
        // connection is made.
        startFirstLocalPreview();

        mTRTCCloudManager.startLocalAudio();
        audioConfig.setEnableAudio(true);
        // The ear-monitoring choice is read from the stored audio config rather than from
        // rtcParams.
        mTRTCCloudManager.enableEarMonitoring(audioConfig.isEnableEarMonitoring());

        // Sent last, after local capture has started; the result arrives later through
        // onEnterRoom.
        mTRTCCloudManager.enterRoom();
    }


    private void startFirstLocalPreview() {
        System.out.println(" TMRtcCloudManager startLocalPreview");
        // Takes a big-stream tile for the local userId from the layout; this throws if no layout
        // has been set yet.
        TXCloudVideoView videoView = mTRTCVideoLayout.allocCloudVideoView(mTRTCParams.userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
        mTRTCCloudManager.setLocalPreviewView(videoView);
        mTRTCCloudManager.startLocalPreview();
    }

    /**
     * 1，stopLocalPreview
     * 2，mTRTCCloudManager.exitRoom
     *
     */
    public void exitRoom(){
        System.out.println("TMRtcCloudManager exitRoom");
        // The preview is stopped before leaving, so the camera is released even if leaving the
        // room fails.
        stopLocalPreview();

        mTRTCCloudManager.exitRoom();
    }

    public void stopLocalPreview(){
        System.out.println(" TMRtcCloudManager stopLocalPreview");
        mTRTCCloudManager.stopLocalPreview();
    }

    public TRTCRemoteUserManager getmTRTCRemoteUserManager() {
        return mTRTCRemoteUserManager;
    }

    public TRTCCloudManager getmTRTCCloudManager() {
        return mTRTCCloudManager;
    }

    @Override
    public void onCameraDidReady() {

    }

    @Override
    public void onEnterRoom(long elapsed) {
        System.out.println(" TMRtcCloudManager onEnterRoom" + elapsed);
        // A value of zero or more is the entry time in milliseconds, for example 350 on success; a
        // negative value means the entry failed.
        if (elapsed >= 0) {
            Toast.makeText(mContext, "加入房间成功，耗时 " + elapsed +" 毫秒", Toast.LENGTH_SHORT).show();
            // After a successful entry the mix is rebuilt so it covers the users now in the room.
            mTRTCRemoteUserManager.updateCloudMixtureParams();
        } else {
            Toast.makeText(mContext, "加入房间失败", Toast.LENGTH_SHORT).show();
            // On a failed entry the room is left at once, which also stops the local preview.
            exitRoom();
        }
    }

    @Override
    public void onExitRoom(int reason) {
        // Also stops the local preview and calls the manager's exitRoom again, whatever the reason
        // code.
        exitRoom();
    }

    @Override
    public void onAudioEffectFinished(int effectId, int code) {

    }

    @Override
    public void onError(int errCode, String errMsg, Bundle extraInfo) {
        // Any SDK error shows its message and code, leaves the room and closes the hosting
        // activity.
        Toast.makeText(mContext, "onError: " + errMsg + "[" + errCode + "]", Toast.LENGTH_SHORT).show();
        exitRoom();
        ((TMTestActivity)mContext).finish();
    }

    @Override
    public void onUserEnter(String userId) {

    }

    @Override
    public void onUserExit(String userId, int reason) {

    }

    @Override
    public void onUserVideoAvailable(String userId, boolean available) {
        System.out.println(" TMRtcCloudManager onUserVideoAvailable");
        // Only main-stream changes are routed to the tiles; sub-stream and audio availability are
        // only logged.
        onVideoChange(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, available);
    }

    @Override
    public void onUserSubStreamAvailable(String userId, boolean available) {
        System.out.println(" TMRtcCloudManager onUserSubStreamAvailable");
    }

    @Override
    public void onUserAudioAvailable(String userId, boolean available) {
        System.out.println(" TMRtcCloudManager onUserAudioAvailable");
    }

    @Override
    public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
        System.out.println("onFirstVideoFrame: userId = " + userId + " streamType = " + streamType + " width = " + width + " height = " + height);
    }

    @Override
    public void onSnapshotLocalView(Bitmap bitmap) {

    }

    @Override
    public void onSnapshotRemoteView(Bitmap bitmap) {

    }

    @Override
    public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
        System.out.println(" TMRtcCloudManager onUserVoiceVolume");
        // Each entry updates the volume indicator of the tile with that userId; an empty list
        // changes nothing.
        for (int i = 0; i < userVolumes.size(); i++) {
            mTRTCVideoLayout.updateAudioVolume(
                    userVolumes.get(i).userId,
                    userVolumes.get(i).volume);
        }
    }

    @Override
    public void onNetworkQuality(TRTCCloudDef.TRTCQuality trtcQuality, ArrayList<TRTCCloudDef.TRTCQuality> arrayList) {

    }

    @Override
    public void onStatistics(TRTCStatistics trtcStatistics) {

    }

    @Override
    public void onConnectionLost() {

    }

    @Override
    public void onConnectionRecovery() {

    }

    @Override
    public void onRecvCustomCmdMsg(String userId, int cmdID, int seq, byte[] message) {
        // Null or empty payloads are skipped; if decoding throws, the empty string is printed
        // instead.
        if (message != null && message.length > 0) {
            String content = "";
            try {
                content = new String(message, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            System.out.println("收到" + userId + "的消息：" + content);
        }
    }

    @Override
    public void onRecvSEIMsg(String userId, byte[] message) {
        // Handled the same way as custom command messages: the bytes are read as UTF-8 and only
        // printed.
        if (message != null && message.length > 0) {
            String content = "";
            try {
                content = new String(message, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            System.out.println("收到" + userId + "的消息：" + content);
        }

    }

    @Override
    public void onStartLinkMic() {

    }

    @Override
    public void onConnectOtherRoom(String userId, int errCode, String errMsg) {

    }

    @Override
    public void onDisConnectOtherRoom(int errCode, String errMsg) {

    }

    @Override
    public void onClickItemMuteVideo(String userId, int streamType, boolean mute) {
        // A click on the local tile starts or stops the camera preview; any other tile turns that
        // user's remote view off or on.
        if (mUserId.equals(userId)) {
            if (mute) {
                stopLocalPreview();
            } else {
                startLocalPreview();
            }
        } else {
            muteRemoteVideo(userId, streamType, mute);
        }
    }

    @Override
    public void onClickItemMuteAudio(String userId, boolean mute) {
        // The local user mutes its own microphone; for others only local playback of their audio
        // is muted.
        if (mUserId.equals(userId)) {
            mTRTCCloud.muteLocalAudio(mute);
        } else {
            mTRTCCloud.muteRemoteAudio(userId, mute);
        }
    }

    @Override
    public void onClickItemFill(String userId, int streamType, boolean fill) {

    }

    @Override
    public void onClickFrontCamera(boolean isFront) {
        // The isFront flag is not used; each click toggles between the front and back camera.
        switchCamera();
    }

    @Override
    public void onClickProfile(String userId, boolean isShow) {

    }

    @Override
    public void onRemoteViewStatusUpdate(String userId, boolean isVideoAvaiable) {
        mTRTCVideoLayout.updateVideoStatus(userId, isVideoAvaiable);
    }

    @Override
    public void onMuteLocalVideo(boolean mute) {
        // mute is inverted because the layout expects an available flag, so mute true marks the
        // local tile as having no video.
        mTRTCVideoLayout.updateVideoStatus(mTRTCParams.userId, !mute);
    }

    @Override
    public void onMuteLocalAudio(boolean mute) {

    }


    @Override
    public void onRemoteUserEnterRoom(String userId) {
    }

    @Override
    public void onRemoteUserLeaveRoom(String userId, int reason) {
        System.out.println(" TMRtcCloudManager onRemoteUserLeaveRoom" + userId);
        // The user is dropped from the remote-user manager before its big-stream tile is returned
        // to the layout and the grid is redrawn.
        mTRTCRemoteUserManager.removeRemoteUser(userId);
        mTRTCVideoLayout.recyclerCloudViewView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
        mTRTCVideoLayout.updataGridLayout();
    }

    @Override
    public TXCloudVideoView getRemoteUserViewById(String userId, int type) {
        // Reuses an existing tile for this user and stream type, allocating a new one only when
        // none exists.
        TXCloudVideoView renderView = mTRTCVideoLayout.findCloudViewView(userId, type);
        if (renderView == null) {
            renderView = mTRTCVideoLayout.allocCloudVideoView(userId, type);
        }
        return renderView;
    }

    @Override
    public void onAudioVolumeEvaluationChange(boolean enable) {

    }

    private void onVideoChange(String userId, int streamType, boolean available) {
        System.out.println(" TMRtcCloudManager onVideoChange" + available + "userId" + userId);
        // When video appears, an existing tile is reused or one is allocated; rendering starts
        // only if a tile was obtained.
        if (available) {
            TXCloudVideoView renderView = mTRTCVideoLayout.findCloudViewView(userId, streamType);
            if (renderView == null) {
                System.out.println(" TMRtcCloudManager onVideoChange renderView");
                renderView = mTRTCVideoLayout.allocCloudVideoView(userId, streamType);
            }
            if (renderView != null) {
                System.out.println(" TMRtcCloudManager  onVideoChange 启动远程画面的解码和显示逻辑");
                mTRTCRemoteUserManager.remoteUserVideoAvailable(userId, streamType, renderView);
                mTRTCVideoLayout.updataGridLayout();
            }
        } else {
            // When video goes away, only rendering is stopped; the tile itself is kept.
            mTRTCRemoteUserManager.remoteUserVideoUnavailable(userId, streamType);
        }

        // Only the main stream changes the tile's video status, so a sub-stream change leaves the
        // tile's status as it was.
        if (streamType == TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG) {
            System.out.println(" TMRtcCloudManager TRTC_VIDEO_STREAM_TYPE_BIG");
            mTRTCVideoLayout.updateVideoStatus(userId, available);
        }
        // The mix is rebuilt on every change, whether video appeared or went away.
        mTRTCRemoteUserManager.updateCloudMixtureParams();
    }

    public boolean isFontCamera() {
        return mTRTCCloudManager.isFontCamera();
    }

    public void  switchCamera(){
        mTRTCCloudManager.switchCamera();
    }

    public void muteLocalAudio(boolean mute){
        mTRTCCloudManager.muteLocalAudio(mute);
    }

    public void muteRemoteVideo(String userId, int streamType, boolean mute) {
        // Only the main stream is handled; calls for any other stream type do nothing.
        if (streamType == TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG) {
            if (mute) {
                mTRTCCloud.stopRemoteView(userId);
            } else {
                // Unmuting needs the user's existing tile; if none is found the remote view stays
                // stopped.
                TXCloudVideoView videoView = mTRTCVideoLayout.findCloudViewView(userId, streamType);
                if (videoView != null) {
                    mTRTCCloud.startRemoteView(userId, videoView);
                }
            }
        }
    }


    public void startLocalPreview() {
        mTRTCCloudManager.startLocalPreview();
    }


    public void destroy() {
        // Releases the cloud manager first, then the remote-user manager; neither is rebuilt, so
        // init must be called again before reuse.
        mTRTCCloudManager.destroy();
        mTRTCRemoteUserManager.destroy();
    }


}
