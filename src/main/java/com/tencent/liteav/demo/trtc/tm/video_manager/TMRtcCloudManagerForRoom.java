/*
 * Connects one TRTC room session to a paged grid of video views, a per-user status store and an AR
 * drawing mode. The constructor only copies the TMRtcParams values. initAndEnterRoom builds the
 * TRTCCloudManager, wires the layout, sets up the local preview and microphone, and then enters
 * the room. SDK callbacks for user video, audio, volume and leave events are routed through
 * onVideoChange and onAudioChange, which allocate layout views, update
 * TMRtcRemoteUserManagerForRoom and forward events to videoCallBack and to two delegates read from
 * the TMRtcRoomDelegateManagerForRoom singleton. mTRTCCloudManager, mTRTCRemoteUserManager and
 * mTRTCVideoLayout are first set in initAndEnterRoom, so it must run before the public methods
 * that use them.
 */
package com.tencent.liteav.demo.trtc.tm.video_manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.tencent.liteav.demo.trtc.sdkadapter.feature.VideoConfig;
import com.tencent.liteav.demo.trtc.sdkadapter.remoteuser.RemoteUserConfigHelper;
import com.tencent.liteav.demo.trtc.tm.TMRtcParams;
import com.tencent.liteav.demo.trtc.tm.ar.ARFragment;
import com.tencent.liteav.demo.trtc.tm.tm_remoteuser.TMRtcUserListEventDelegate;
import com.tencent.liteav.demo.trtc.tm.tm_remoteuser.TMUserInfoBean;
import com.tencent.liteav.demo.trtc.utils.ARColorManager;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCStatistics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.tencent.trtc.TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG;

/**
 * 房间中的管理类
 */
public class TMRtcCloudManagerForRoom implements TRTCCloudManagerListener, TRTCCloudManager.IView, TMRtcRemoteUserManagerForRoom.IView, IVideoLayoutForRoomListener,
        UserInfoCallback {
    private TRTCCloudDef.TRTCParams mTRTCParams;
    private TRTCCloud mTRTCCloud;
    private TRTCCloudManager mTRTCCloudManager;
    private TMRtcRemoteUserManagerForRoom mTRTCRemoteUserManager;
    private int mRoomId;
    private GridViewPageLayout mTRTCVideoLayout;
    private int mAppScene;
    private String mUserId;
    /**
     * The code compares mHostUserId with mUserId to choose between the host path and the audience
     * path for AR mode, draw permission and the AR module type.
     */
    private String mHostUserId;
    /**
     * Stays null until initAndEnterRoom runs, and every use is null-checked, so events that arrive
     * earlier reach no UI callback.
     */
    private TMRtcGridViewVideoCallBack videoCallBack;
    private TMRtcParams mRtcParams;
    private Context mContext;
    //初始状态
    private boolean mIsStartLocalPreview = false;
    /**
     * Read by transToMuteLocalAudio to decide whether a mute toggle may change anything. Only
     * muteLocalAudio changes it after construction.
     */
    private boolean mIsStartLocalAudio = false;
    //房间中的人数
    private int joinPersonNum = 0;
    //用户是否加入房间
    private boolean isJoinRoom = false;
    //ar模式是否开启
    private boolean isJoinArRoom = false;
    //是否前置摄像头 默认为前置
    private boolean isFrontCamera = true;

    /**
     * Builds no views and no managers, only copies parameters and fetches the SDK instance. The
     * supplier flag goes into the shared RemoteUserConfigHelper instance, not into this object.
     */
    public TMRtcCloudManagerForRoom(Context context, TMRtcParams rtcParams) {
        mContext = context;
        mRtcParams = rtcParams;
        //初始化TRTCParams的方法
        mTRTCParams = new TRTCCloudDef.TRTCParams(rtcParams.sdkAppId, rtcParams.userId, rtcParams.userSig, rtcParams.roomId, "", "");
        mRoomId = rtcParams.roomId;
        // The single shared SDK instance is handed on to the cloud manager, the remote-user
        // manager and the layout, so all three act on the same TRTC session.
        mTRTCCloud = TRTCCloud.sharedInstance(context);
        mAppScene = mRtcParams.appScene;
        mUserId = mRtcParams.userId;
        mHostUserId = mRtcParams.hostUserId;
        mIsStartLocalPreview = mRtcParams.isStartLocalPreview;
        mIsStartLocalAudio = mRtcParams.isStartLocalAudio;
        RemoteUserConfigHelper.getInstance().setSuplier(mRtcParams.isSuplier);
    }


    /**
     * 初始化加入房间设置
     *
     * @param tmTrtcRoomMainView mPageLayoutView
     */
    public void initAndEnterRoom(GridViewPageLayout tmTrtcRoomMainView, TMRtcGridViewVideoCallBack callBack) {
        // Stored first because onEnterRoom reports the room result and the person count through
        // this callback.
        videoCallBack = callBack;
        // Set before entering so onExitRoom can tell an exit requested through exitRoom (flag
        // false) from one the SDK starts while the user is still in the room (flag true).
        isJoinRoom = true;
        mTRTCCloudManager = new TRTCCloudManager(mContext, mTRTCCloud, mTRTCParams, mAppScene);
        mTRTCCloudManager.setViewListener(this);
        mTRTCCloudManager.setTRTCListener(this);
        //初始化TRTC
        mTRTCCloudManager.initTRTCManager(mRtcParams.isCustomCaptureAndRender, mRtcParams.receivedAudio, mRtcParams.receivedVideo);
        //设置系统音量类型
        mTRTCCloudManager.setSystemVolumeType(mRtcParams.volumeType);
        //设置音量大小
        mTRTCCloudManager.setPlayoutVolume(100);
        //开启耳返
        mTRTCCloudManager.enableEarMonitoring(true);
        // Created before setmTRTCVideoLayout and enterRoom because startFirstLocalPreview
        // registers the local user with this manager.
        mTRTCRemoteUserManager = new TMRtcRemoteUserManagerForRoom(mTRTCCloud, this);
        setmTRTCVideoLayout(tmTrtcRoomMainView);
        //多人进入房间

        enterRoom();

    }


    /**
     * 设置VideoLayout管理器
     *
     * @param tmTrtcRoomMainView TXCloudVideoViewLayout
     */
    protected void setmTRTCVideoLayout(GridViewPageLayout tmTrtcRoomMainView) {
        mTRTCVideoLayout = tmTrtcRoomMainView;
        // The layout reports camera and profile clicks back to this object through
        // onClickFrontCameraForRoom and onClickProfileForRoom.
        mTRTCVideoLayout.setIVideoLayoutListener(this);
        mTRTCVideoLayout.initData(mUserId, mHostUserId, mTRTCCloud);
        // Posting waits until the view has been laid out, so getWidth and getHeight return
        // measured sizes rather than the zeros an unmeasured view reports.
        mTRTCVideoLayout.post(new Runnable() {
            @Override
            public void run() {
                int widht = mTRTCVideoLayout.getWidth();
                int h = mTRTCVideoLayout.getHeight();
                mTRTCVideoLayout.setWidthAndHight(widht, h);
            }
        });
        // In AR entry mode the video pager is hidden from the start. onEnterRoom later moves
        // audience members into AR.
        if (mRtcParams.isEnterArModel) {
            //隐藏掉视频部分
            mTRTCVideoLayout.hideViewPage();
        }

    }

    /**
     * 进入房间
     */
    protected void enterRoom() {
        // The shared video config is forced to enable and publish video before the local preview
        // starts, whatever values it held before.
        VideoConfig videoConfig = ConfigHelper.getInstance().getVideoConfig();
        //开启视频
        videoConfig.setEnableVideo(true);
        videoConfig.setPublishVideo(true);
        // The local tile, preview and microphone state are set up before the SDK enters the room,
        // so the local user is already in the grid when remote callbacks arrive.
        startFirstLocalPreview(mIsStartLocalPreview, mIsStartLocalAudio);
        mTRTCCloudManager.enterRoom();

    }

    /**
     * 打开本地预览
     *
     * @param isFrontCamera 是否开启本地预览
     */
    private void startFirstLocalPreview(boolean isFrontCamera, boolean isStartLocalAudio) {
        //方法作用于本地
        TXCloudVideoView localVideoView = mTRTCVideoLayout.allocCloudVideoView(mTRTCParams.userId,
                TRTC_VIDEO_STREAM_TYPE_BIG, isFrontCamera);
        // The local view is allocated under the local userId on the big stream. enterRoom passes
        // mIsStartLocalPreview as the first argument, and that value decides both the camera state
        // and the allocation flag.
        mTRTCCloudManager.setLocalPreviewView(localVideoView);
        //设置语音回调
        enableAudioVolumeEvaluation(true);
        // The local user is registered with the remote-user manager like any remote user, so the
        // same status updates and volume lookups also apply to it.
        mTRTCRemoteUserManager.localUserAudioAvailable(mTRTCParams.userId, TRTC_VIDEO_STREAM_TYPE_BIG, isFrontCamera, isStartLocalAudio);
        // Example: with isStartLocalPreview false the camera stays stopped, the stored video
        // status becomes false and the grid tile shows the camera as off.
        if (isFrontCamera) {
            //启动camera摄像头
            mTRTCCloudManager.startLocalPreview();
            mTRTCRemoteUserManager.updateRemoteUserVideoStatus(mUserId, true);
        } else {
            //停止camera摄像头
            mTRTCCloudManager.stopLocalPreview();
            mTRTCRemoteUserManager.updateRemoteUserVideoStatus(mUserId, false);
        }
        // The tile joins the grid only after its video status has been recorded.
        mTRTCVideoLayout.updataAddUserGridLayout(mTRTCParams.userId);
        //本地视频状态:摄像头,闪关灯是否可用
        mTRTCVideoLayout.updateVideoStatus(mTRTCParams.userId, isFrontCamera);
        //设置本地音频的静音状态
        muteLocalAudio(!isStartLocalAudio);
    }

    /**
     * 退出房间
     */
    public void exitRoom() {
        // The delegate hears of the local leave before the SDK exit starts. The remote-user name
        // cache is cleared so that names do not carry over to the next room.
        delegate = TMRtcRoomDelegateManagerForRoom.getInstance().getDelegate();
        if (delegate != null) {
            delegate.onUserLeaveRoom(mUserId);
        }
        RemoteUserConfigHelper.getInstance().clear();
        mTRTCCloud.stopLocalPreview();
        mTRTCCloudManager.exitRoom();
        // Cleared last, so the onExitRoom that follows destroys the cloud manager instead of
        // restoring the preview.
        isJoinRoom = false;
    }


    /**
     * 成员管理
     *
     * @return
     */
    protected TMRtcRemoteUserManagerForRoom getmTRTCRemoteUserManager() {
        return mTRTCRemoteUserManager;
    }

    /**
     * 停止本地渲染摄像头
     */
    public void stopLocalPreview() {
        // The flag, the stored status and the layout are updated before the SDK call, so the UI
        // already shows the camera as off.
        mIsStartLocalPreview = false;
        mTRTCRemoteUserManager.updateRemoteUserVideoStatus(mUserId, false);
        mTRTCVideoLayout.updateLocalCameraStatus(mUserId, mIsStartLocalPreview);
        mTRTCCloud.stopLocalPreview();
    }

    /**
     * 开始本地渲染摄像头
     */
    public void startLocalPreview() {
        // Goes through the cloud manager rather than the SDK directly, unlike stopLocalPreview.
        mIsStartLocalPreview = true;
        mTRTCRemoteUserManager.updateRemoteUserVideoStatus(mUserId, true);
        mTRTCVideoLayout.updateLocalCameraStatus(mUserId, mIsStartLocalPreview);
        mTRTCCloudManager.startLocalPreview();
    }

    /**
     * @param mute 是否禁音
     *             禁音操作
     *             禁音时,麦克风是否被开启的布尔值
     */
    public void muteLocalAudio(boolean mute) {
        // onAudioChange runs first with available = !mute. It may allocate a tile for the local
        // user and it notifies the user-list delegate. Example: mute=true records audio as
        // unavailable, sets the flag to false and stops the microphone.
        onAudioChange(mUserId, TRTC_VIDEO_STREAM_TYPE_BIG, !mute);
        if (mute) {
            mIsStartLocalAudio = false;
            //停止本地音频
            mTRTCCloudManager.stopLocalAudio();
        } else {
            mIsStartLocalAudio = true;
            //启动本地音频
            mTRTCCloudManager.startLocalAudio();
        }
    }

    /**
     * 只有在麦克风打开时可以点击
     *
     * @param mute
     */
    public void transToMuteLocalAudio(boolean mute) {
        // When the microphone is off, a mute request only stops audio again and an unmute request
        // does nothing. In both cases the UI is left untouched. When the microphone is on, the
        // toggle leaves mIsStartLocalAudio true, so a later unmute still passes this check.
        if (!mIsStartLocalAudio) {
            if (mute) {
                mTRTCCloudManager.stopLocalAudio();
            }
            return;
        }
        onAudioChange(mUserId, TRTC_VIDEO_STREAM_TYPE_BIG, !mute);
        if (mute) {
            //停止本地音频
            mTRTCCloudManager.stopLocalAudio();
        } else {
            //启动本地音频
            mTRTCCloudManager.startLocalAudio();
        }
    }

    //====================================TRTCCloudManagerViewListener 相关方法
    public TRTCCloudManager getmTRTCCloudManager() {
        // Gives callers direct access to the cloud manager for operations this class does not
        // wrap.
        return mTRTCCloudManager;
    }

    //==================================回调方法===================================================
    //通知回调方法
    private TMRtcCloudRoomEventDelegate delegate;
    /**
     * Both delegate fields act only as scratch holders. Each use first re-reads the delegate from
     * the singleton, so a delegate registered or replaced later is picked up on the next event.
     */
    private TMRtcUserListEventDelegate userListEventDelegate;

    //进入房间的通知回调,result < 0 表示进入房间失败,result >= 0 表示进入房间成功
    @Override
    public void onEnterRoom(long result) {
        // A result of 0 or above means success. joinPersonNum counts the local user on entry, is
        // raised in onRemoteUserEnterRoom and lowered in onRemoteUserLeaveRoom.
        if (result >= 0) {
            joinPersonNum++;
            if (videoCallBack != null) {
                videoCallBack.onEnterRoomSuccess();
                videoCallBack.onUserDetailInfo(mUserId, this);
                videoCallBack.onJoinRoomPersonNum(joinPersonNum);
            }
            delegate = TMRtcRoomDelegateManagerForRoom.getInstance().getDelegate();
            if (delegate != null) {
                delegate.onUserJoinRoom(mUserId);
            }

            // Only audience members enter AR here. They call onAudienceJoinArMode directly,
            // without the isArOperating check in onJoinArMode, and isJoinArRoom is set before the
            // fragment reports success or failure.
            if (mRtcParams.isEnterArModel) {
                //当为观众在ar模式下，则无需请求手机权限，直接进入ar模式
                if (!mUserId.equals(mHostUserId)) {
                    isJoinArRoom = true;
                    onAudienceJoinArMode(true, new ArOperateCallBack() {
                        @Override
                        public void onSuccess() {
                            if (videoCallBack != null) {
                                videoCallBack.onArAudienceOnSuccess();
                            }
                        }

                        @Override
                        public void onFail() {

                        }
                    });
                }


            }
        } else {
            //失败重新进入该页面
            exitRoom();
            // By this point exitRoom has already cleared isJoinRoom and notified the room
            // delegate, so the UI error callback comes last.
            if (videoCallBack != null) {
                videoCallBack.onErrorEvent();
            }
        }
    }

    //退出房间的通知回调
    @Override
    public void onExitRoom(int reason) {
        // If isJoinRoom is false, the exit came from exitRoom, so the manager is destroyed. If it
        // is true, the user is still meant to be in the room, so the preview is put back to its
        // recorded state.
        if (!isJoinRoom) {
            mTRTCCloudManager.destroy();
        } else {
            if (mIsStartLocalPreview) {
                mTRTCCloudManager.startLocalPreview();
            } else {
                mTRTCCloudManager.stopLocalPreview();
            }
        }
        // onAbnormalExitRoom is fired in both branches, including exits that exitRoom requested.
        if (videoCallBack != null) {
            videoCallBack.onAbnormalExitRoom(reason);
        }

    }

    //错误
    @Override
    public void onError(int errCode, String errMsg, Bundle extraInfo) {
        //摄像头、麦克风相关的错误码不作处理
        if (errCode != -1301 && errCode != -1302 && errCode != -1317 && errCode != -1314) {
            // Any error code other than the four listed ones reaches the UI as a generic error
            // event, and errMsg and extraInfo are not passed on.
            if (videoCallBack != null) {
                videoCallBack.onErrorEvent();
            }
        }
    }

    @Override
    public void onConnectionLost() {
        //网络状态异常
    }

    @Override
    public void onConnectionRecovery() {
        //网络状态异常恢复
    }

    //其他人的视频流可用
    @Override
    public void onUserVideoAvailable(String userId, boolean available) {
        // Remote video is always handled as the big stream. No small or sub stream is processed
        // here.
        onVideoChange(userId, TRTC_VIDEO_STREAM_TYPE_BIG, available);
    }

    //其他人的音频可用
    @Override
    public void onUserAudioAvailable(String userId, boolean available) {
        // Remote audio is mapped onto the big-stream tile of that user.
        onAudioChange(userId, TRTC_VIDEO_STREAM_TYPE_BIG, available);
    }


    @Override
    public void onUserSubStreamAvailable(String userId, boolean available) {

    }

    @Override
    public void onFirstVideoFrame(String userId, int streamType, int width, int height) {

    }

    @Override
    public void onAudioVolumeEvaluationChange(boolean enabled) {

    }

    @Override
    public void onStatistics(TRTCStatistics statistics) {

    }

    @Override
    public void onConnectOtherRoom(String userId, int errCode, String errMsg) {

    }

    @Override
    public void onDisConnectOtherRoom(int errCode, String errMsg) {

    }

    @Override
    public void onUserEnter(String userId) {

    }

    @Override
    public void onRemoteUserEnterRoom(String userId) {
        // The count includes the local user. Example: after the local entry it is 1, two remote
        // entries raise it to 3, and one leave lowers it to 2.
        joinPersonNum++;
        if (videoCallBack != null) {
            videoCallBack.onJoinRoomPersonNum(joinPersonNum);
        }
    }

    @Override
    public void onUserExit(String userId, int reason) {

    }


    @Override
    public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
        // Only speaking-state changes are forwarded, using 50 as the threshold. Example: with
        // isSpeaker false, volume 60 is forwarded and sets isSpeaker true, then 55 is not
        // forwarded, then 30 is forwarded and sets isSpeaker false. A volume of exactly 50 never
        // changes the state.
        List<TRTCCloudDef.TRTCVolumeInfo> volumeshow = new ArrayList<>();
        for (int i = 0; i < userVolumes.size(); i++) {

            TMUserInfoBean userInfoBean = mTRTCRemoteUserManager.getRemoteUserInfoBean(userVolumes.get(i).userId);

            // Users without a stored TMUserInfoBean are skipped, so their volume never reaches the
            // UI.
            if (userInfoBean != null) {
                //当前正在说话的
                if (userInfoBean.isSpeaker) {
                    //后面不在说话
                    if (userVolumes.get(i).volume < 50) {
                        volumeshow.add(userVolumes.get(i));
                        userInfoBean.isSpeaker = false;
                    } else {
                        userInfoBean.isSpeaker = true;
                    }
                } else {
                    //表示刚开始说话
                    if (userVolumes.get(i).volume > 50) {
                        volumeshow.add(userVolumes.get(i));
                        userInfoBean.isSpeaker = true;
                    } else {
                        userInfoBean.isSpeaker = false;
                    }
                }
            }

        }
        // With no state change in this round, no layout or delegate update is made.
        if (volumeshow.size() == 0) {
            return;
        }
        for (int i = 0; i < volumeshow.size(); i++) {
            // In AR mode volumes go to the AR overlay, otherwise to the grid tiles. The user-list
            // delegate receives each change either way.
            if (isJoinArRoom) {
                mTRTCVideoLayout.updateArAudioVolume(volumeshow.get(i).userId, volumeshow.get(i).volume);
            } else {
                mTRTCVideoLayout.updateAudioVolume(volumeshow.get(i).userId, volumeshow.get(i).volume);
            }
            userListEventDelegate = TMRtcRoomDelegateManagerForRoom.getInstance().getUserListEventDelegate();
            if (userListEventDelegate != null) {
                userListEventDelegate.updateArAudioVolume(volumeshow.get(i).userId, volumeshow.get(i).volume);
            }
        }

    }

    @Override
    public void onNetworkQuality(TRTCCloudDef.TRTCQuality trtcQuality, ArrayList<TRTCCloudDef.TRTCQuality> arrayList) {
        // Only the local quality value is checked, and the per-user list is ignored. Example: a
        // quality of 4 notifies the delegate, while a quality of 3 does not.
        if (trtcQuality.quality > 3) {
            delegate = TMRtcRoomDelegateManagerForRoom.getInstance().getDelegate();
            if (delegate != null) {
                delegate.onNetworkBadQuality();
            }
        }
    }

    @Override
    public void onStartLinkMic() {

    }

    @Override
    public void onRemoteUserLeaveRoom(String userId, int reason) {
        // The display name is read before any cleanup, so the delegate gets a name rather than the
        // raw userId.
        String userName = RemoteUserConfigHelper.getInstance().getRemoteUserName(userId);
        delegate = TMRtcRoomDelegateManagerForRoom.getInstance().getDelegate();
        if (delegate != null) {
            delegate.onOtherUserLeaveRoom(userName);
        }
        joinPersonNum--;
        // The user is removed from the status store before the layout recycles its view.
        mTRTCRemoteUserManager.removeRemoteUser(userId);
        //移除远端的视图
        int index = mTRTCVideoLayout.recyclerCloudViewView(userId, TRTC_VIDEO_STREAM_TYPE_BIG);
        mTRTCVideoLayout.reFreshList();
        // The index returned by recyclerCloudViewView tells the grid which slot to remove.
        mTRTCVideoLayout.updataRecyclerGridLayout(userId, index);
        if (videoCallBack != null) {
            videoCallBack.onJoinRoomPersonNum(joinPersonNum);
            videoCallBack.onRemoteUserLeaveRoom(userId);

        }
        // Drawing data for the departed user is removed only while this client is in AR mode.
        if (isJoinArRoom) {
            //移除画图
            mTRTCVideoLayout.onLeaveArRoom(userId);
        }

        userListEventDelegate = TMRtcRoomDelegateManagerForRoom.getInstance().getUserListEventDelegate();
        if (userListEventDelegate != null) {
            userListEventDelegate.onUserLeaveRoom(userId);
        }

    }

    @Override
    public void onRecvCustomCmdMsg(String userId, int cmdID, int seq, byte[] message) {

    }

    @Override
    public void onRecvSEIMsg(String userId, byte[] data) {

    }


    //是否关闭本地的视频流
    @Override
    public void onMuteLocalVideo(boolean mute) {
        // The flag is inverted: mute=true marks the local video as unavailable.
        mTRTCVideoLayout.updateVideoStatus(mTRTCParams.userId, !mute);
    }

    @Override
    public void onMuteLocalAudio(boolean mute) {

    }

    @Override
    public void onSnapshotRemoteView(Bitmap bitmap) {

    }

    @Override
    public void onSnapshotLocalView(Bitmap bitmap) {

    }

    @Override
    public void onAudioEffectFinished(int effectId, int code) {

    }

    @Override
    public void onCameraDidReady() {

    }

    /**
     * 获取远端用户的view
     */
    @Override
    public TXCloudVideoView getRemoteUserViewById(String userId, int streamType) {
        // Returns an existing view or allocates one with the video flag true, so the SDK always
        // gets a view to render into.
        TXCloudVideoView txCloudVideoView = mTRTCVideoLayout.findCloudViewView(userId, streamType);
        if (txCloudVideoView == null) {
            txCloudVideoView = mTRTCVideoLayout.allocCloudVideoView(userId, streamType, true);
        }
        return txCloudVideoView;
    }

    @Override
    public void onRemoteViewStatusUpdate(String userId, boolean isStart) {
        // Called by the remote-user manager, so the stored status and the tile stay in step.
        mTRTCVideoLayout.updateVideoStatus(userId, isStart);
    }


    /**
     * 远端视频流可获取时
     */
    private void onVideoChange(String userId, int streamType, boolean available) {
        // The view is allocated with the flag true, where onAudioChange passes false. A user whose
        // audio arrived first therefore keeps the tile that was allocated for audio.
        if (available) {
            TXCloudVideoView txCloudVideoView = mTRTCVideoLayout.findCloudViewView(userId, streamType);
            if (txCloudVideoView == null) {
                txCloudVideoView = mTRTCVideoLayout.allocCloudVideoView(userId, streamType, true);
            }
           
            // If allocation fails, nothing is registered, but the status updates below still run.
            if (txCloudVideoView != null) {
                //数量使用
                mTRTCRemoteUserManager.remoteUserVideoAvailable(userId, streamType, txCloudVideoView);
                mTRTCVideoLayout.updataAddUserGridLayout(userId);
            }

        } else {
            //数量使用
            mTRTCRemoteUserManager.remoteUserVideoUnavailable(userId, streamType);
        }
        // Every caller in this class passes the big stream, so this branch always runs for them.
        if (streamType == TRTC_VIDEO_STREAM_TYPE_BIG) {
            mTRTCRemoteUserManager.updateRemoteUserVideoStatus(userId, available);
            mTRTCVideoLayout.updateVideoStatus(userId, available);
        }
        // The AR overlay follows only the host's video stream.
        if (isJoinArRoom && userId.equals(mHostUserId)) {
            //更新视频状态
            mTRTCVideoLayout.updateArVideoStatus(userId, available);
        }

        userListEventDelegate = TMRtcRoomDelegateManagerForRoom.getInstance().getUserListEventDelegate();
        if (userListEventDelegate != null) {
            userListEventDelegate.onUserVideoStatus(userId, available);
        }
    }


    /**
     * 是否前置摄像头
     */
    public boolean isFontCamera() {
        // The camera state is taken from the cloud manager and not from isFrontCamera, which no
        // code here reads.
        return mTRTCCloudManager.isFontCamera();
    }

    /**
     * 切换摄像机
     */
    public void switchCamera() {
        // The camera is switched before the delegate is told, so the delegate sees the new camera.
        mTRTCCloudManager.switchCamera();
        //切换摄像头通知
        delegate = TMRtcRoomDelegateManagerForRoom.getInstance().getDelegate();
        if (delegate != null) {

            delegate.onSwitchCamera();
        }
    }


    /**
     * destroy
     */
    public void destroy() {
        // Clears all AR color and selection state in the shared ARColorManager together with the
        // SDK manager.
        mTRTCCloudManager.destroy();
        //清除打开的所有的ar的按钮属性
        ARColorManager.getInstance().onDestroy();
    }

    //==========================Listener===========================================
    //切换摄像头
    @Override
    public void onClickFrontCameraForRoom(boolean isFrontCamera) {
        // The click is turned into switchCamera, so the room delegate is also notified.
        switchCamera();
    }

    //点击进入详情
    @Override
    public void onClickProfileForRoom(String userId, boolean isSelf) {

        if (videoCallBack != null) {
            // isSelf is not passed on. The callback receives only the userId.
            videoCallBack.onClickProfileForRoom(userId);

        }

    }


    @Override
    public void onClickItemFillForRoom(String userId, int streamType, boolean isFill) {

    }

    @Override
    public void onClickItemMuteVideoForRoom(String userId, int streamType, boolean isMute) {

    }

    @Override
    public void onClickItemMuteAudioForRoom(String userId, boolean isMute) {

    }


    /**
     * 停止/恢复远端用户的大流画面
     *
     * @param userId
     * @param streamType
     * @param isMute
     */
    public void muteRemoteVideo(String userId, int streamType, boolean isMute) {
        // Only big-stream requests are acted on. An unmute restarts rendering only if the layout
        // already holds a view for the user, so it creates no new tile.
        if (streamType == TRTC_VIDEO_STREAM_TYPE_BIG) {
            if (isMute) {
                mTRTCCloud.stopRemoteView(userId);
            } else {
                //数量使用
                TXCloudVideoView txCloudVideoView = mTRTCVideoLayout.findCloudViewView(userId, streamType);
                if (txCloudVideoView != null) {
                    mTRTCCloud.startRemoteView(userId, txCloudVideoView);
                }
            }
        }
    }

    //音频状态更改
    private void onAudioChange(String userId, int streamType, boolean available) {
        // A null userId returns before any layout or manager call.
        if (userId == null) {
            return;
        }
        if (available) {
            TXCloudVideoView txCloudVideoView = mTRTCVideoLayout.findCloudViewView(userId, streamType);
            // The view is allocated with the flag false. The user is counted and added to the grid
            // only when a new view is allocated, so repeated availability events do not add
            // duplicate grid entries.
            if (txCloudVideoView == null) {
                txCloudVideoView = mTRTCVideoLayout.allocCloudVideoView(userId, streamType, false);
                //仅在新分配view时加入列表
                if (txCloudVideoView != null) {
                    //数量使用
                    mTRTCRemoteUserManager.remoteUserAudioAvailable(userId, streamType);
                    mTRTCVideoLayout.updataAddUserGridLayout(userId);
                }
            }
        }
        // Audio status is stored and drawn only for the big stream, which is the only stream used
        // here.
        if (streamType == TRTC_VIDEO_STREAM_TYPE_BIG) {
            mTRTCRemoteUserManager.updateRemoteUserAudioStatus(userId, available);
            //setAudio 状态不一样
            mTRTCVideoLayout.setAudioStatus(userId);
        }
        // In AR mode the overlay also shows the audio state of every user, not only the host.
        if (isJoinArRoom) {
            mTRTCVideoLayout.updateArAudioStatus(userId, available);
        }
        // The user-list delegate receives every audio change, including the local user's changes
        // made through muteLocalAudio.
        userListEventDelegate = TMRtcRoomDelegateManagerForRoom.getInstance().getUserListEventDelegate();
        if (userListEventDelegate != null) {
            userListEventDelegate.onUserAudioStatus(userId, available);
        }
    }

    /**
     * 启动/关闭音量大小提示
     *
     * @param enable true：每1000ms回调一次音量大小
     *               false：关闭音量大小提示
     */
    public void enableAudioVolumeEvaluation(boolean enable) {
        // true asks the SDK for volume callbacks every 1000 ms, and 0 turns them off. These
        // callbacks feed onUserVoiceVolume.
        if (enable) {
            mTRTCCloud.enableAudioVolumeEvaluation(1000);
        } else {
            mTRTCCloud.enableAudioVolumeEvaluation(0);
        }

    }


    /**
     * 远端用户进入房间时
     */
    private void onRemoteUserJoin(String userId, int streamType) {
        if (userId == null) {
            return;
        }
        //数量使用
        TXCloudVideoView txCloudVideoView = mTRTCVideoLayout.findCloudViewView(userId, streamType);
        if (txCloudVideoView == null) {
            txCloudVideoView = mTRTCVideoLayout.allocCloudVideoView(userId, streamType, false);
            //仅在新分配view时加入列表
            if (txCloudVideoView != null) {
                //数量使用
                mTRTCRemoteUserManager.remoteUserAudioAvailable(userId, streamType);
                mTRTCVideoLayout.updataAddUserGridLayout(userId);
            }
        }
        if (streamType == TRTC_VIDEO_STREAM_TYPE_BIG) {
            mTRTCRemoteUserManager.updateRemoteUserAudioStatus(userId, false);
            mTRTCVideoLayout.setAudioStatus(userId);
        }
    }

    /**
     * Caches the profile first so the layout and the delegate read the new data when they refresh.
     */
    @Override
    public void onGetSingleUserInfo(TMUserInfoBean bean) {
        //将用户信息存放到缓存中
        mTRTCRemoteUserManager.updateRemoteUserProfileStatus(bean.getMicUserid(), bean);
        //更新单人信息
        mTRTCVideoLayout.updateSingleProfieName(bean.getMicUserid());
        // In AR mode the user's drawing entry is created once the profile is known.
        if (isJoinArRoom) {
            mTRTCVideoLayout.onJoinArRoom(bean.getMicUserid());
        }
        userListEventDelegate = TMRtcRoomDelegateManagerForRoom.getInstance().getUserListEventDelegate();
        if (userListEventDelegate != null) {
            userListEventDelegate.onUpdateSingleUser(bean.getMicUserid());
        }
    }

    @Override
    public void onGetAllUserInfo(List<TMUserInfoBean> userInfoList) {

    }

    @Override
    public void onReqFailNotify(String userId) {
        //如果不包含信息，则重新获取
        if (!mTRTCRemoteUserManager.jugleRemoteUserReqEvent(userId)) {
            // A retry needs a non-null videoCallBack and a userId that jugleRemoteUserReqEvent
            // does not yet report. The userId is marked before the request is sent again, and the
            // request is made for mUserId, not for the userId that failed.
            if (videoCallBack != null) {
                mTRTCRemoteUserManager.updateRemoteUserReqEvent(userId);
                //再次请求
                videoCallBack.onUserDetailInfo(mUserId, this);

            }
        }
    }

    /**
     * 主播加入ar模式失败
     * 恢复推流之前的状态（本地），恢复gsensor开关以及设置大流分辨率
     */
    private void hostJoinARModelFail() {
        mTRTCVideoLayout.showViewPage();
        //恢复视频流之前的状态,结束掉摄像头的采集
        mTRTCCloud.enableCustomVideoCapture(false);
        //是否恢复Gsensor
        mTRTCCloudManager.enableGSensor(true);
        //设置大流
        mTRTCCloudManager.setBigSteam();
        //恢复视频流之前的状态
        if (mIsStartLocalPreview) {
            mTRTCCloudManager.startLocalPreview();
            mTRTCRemoteUserManager.updateRemoteUserVideoStatus(mUserId, true);
        } else {
            mTRTCCloudManager.stopLocalPreview();
            mTRTCRemoteUserManager.updateRemoteUserVideoStatus(mUserId, false);
        }
        //移除ARfragment
        mTRTCVideoLayout.removeARFragment();
    }

    /**
     * 主播重置ar状态
     */
    private void hostOutARModel() {
        mTRTCVideoLayout.showViewPage();
        //恢复视频流之前的状态,结束掉摄像头的采集
        mTRTCCloud.enableCustomVideoCapture(false);
        //是否恢复Gsensor
        mTRTCCloudManager.enableGSensor(true);
        //设置大流
        mTRTCCloudManager.setBigSteam();
        //恢复预览，默认开启本地摄像头
        startLocalPreview();
        mTRTCVideoLayout.removeARFragment();
    }

    //===================================================easyARActivity===================================================

    /**
     * 更新涂鸦人数
     * <p>
     * ui线程
     *
     * @param userList
     */
    public void updateArOperationUser(Map<String, Integer> userList) {
        // userList must not be null, because size is read here before anything else.
        System.out.println("updateArOperationUser" + userList.size());
        // The selection is kept both in the shared ARColorManager and in the layout so that the
        // two stay in step.
        ARColorManager.getInstance().setSelectUserList(userList);
        mTRTCVideoLayout.setArOperationUser(userList);
    }

    /**
     * 操作画图的权限(用户选择画笔颜色，刷新popwindow状态)
     *
     * @param isOpen ui线程
     */
    public void openArOperate(boolean isOpen) {
        // The host and the audience have separate draw switches in the layout.
        if (mHostUserId.equals(mUserId)) {
            mTRTCVideoLayout.setHostCanDraw(isOpen);
        } else {
            mTRTCVideoLayout.setAudienceCanDraw(isOpen);
        }

    }

    /**
     * 将所有的用户信息更新到对应的头像上面
     *
     * @param bean ui线程
     */
    public void notifyAllUserInfo(List<TMUserInfoBean> bean) {
        // A null or empty list skips the cache update, but the AR overlay is still refreshed from
        // the existing data.
        if (bean != null && bean.size() > 0) {
            for (TMUserInfoBean bean1 : bean) {
                mTRTCRemoteUserManager.updateRemoteUserProfileStatus(bean1.getMicUserid(), bean1);
            }
        }
        mTRTCVideoLayout.updateArAllInfo();
    }

    /**
     * 将单个用户信息更新到对应的头像上面
     *
     * @param bean ui线程
     */
    public void notifyUpdateSingleInfo(TMUserInfoBean bean) {
        //将用户信息存放到缓存中
        if (bean != null) {
            // A null bean skips the cache but is still passed to updateArSingleInfo.
            mTRTCRemoteUserManager.updateRemoteUserProfileStatus(bean.getMicUserid(), bean);
        }
        mTRTCVideoLayout.updateArSingleInfo(bean);
    }

    /**
     * Guards against overlapping AR transitions. It is cleared at once on the host path and from
     * the fragment callbacks when an audience member enters AR.
     */
    private boolean isArOperating = false;

    /**
     * 主播，观众进入或退出ar模式
     * 正在操作时直接回调失败
     */
    public void onJoinArMode(boolean isStart, ArOperateCallBack callBack) {
        // A second request during a transition fails at once and leaves isJoinArRoom unchanged.
        if (isArOperating) {
            callBack.onFail();
            return;
        }
        isArOperating = true;
        // isJoinArRoom is set before the outcome is known, so an audience entry that fails still
        // leaves it true.
        isJoinArRoom = isStart;
        if (mUserId.equals(mHostUserId)) {
            //主播进入ar模式
            onHostJoinArMode(isStart, callBack);
        } else {
            //观众进入ar模式
            onAudienceJoinArMode(isStart, callBack);
        }
    }

    /**
     * 点击主播启用ar点击事件
     *
     * @param isStart
     */
    public void onHostJoinArMode(boolean isStart, ArOperateCallBack callBack) {
        // Entering AR as host switches to custom capture: G-sensor off, encoder rotation 0, AR
        // big-stream settings, camera preview stopped, and then custom video capture on.
        if (isStart) {
            ARColorManager.getInstance().initData();//初始化颜色绘制属性
            setSelfCanDraw(mRtcParams.isARCanDraw);
            //关闭Gsensor
            mTRTCCloudManager.enableGSensor(false);
            //设置编码旋转角度为0
            mTRTCCloud.setVideoEncoderRotation(TRTCCloudDef.TRTC_VIDEO_ROTATION_0);
            //设置AR模式下的大流
            mTRTCCloudManager.setBigSteamAR();
            //取消摄像头的操作
            mTRTCCloudManager.stopLocalPreview();
            //开启自定义视频
            mTRTCCloud.enableCustomVideoCapture(true);
        } else {
            //退出ar模式，恢复视频画面
            hostOutARModel();
        }
        // Both host branches run synchronously, so the guard is cleared and success is reported
        // without any failure path.
        isArOperating = false;
        callBack.onSuccess();

    }

    /**
     * 点击观众启用ar点击事件
     *
     * @param isStart
     */
    public void onAudienceJoinArMode(boolean isStart, ArOperateCallBack callBack) {
        if (isStart) {
            ARColorManager.getInstance().initData();//启动ar
            setSelfCanDraw(mRtcParams.isARCanDraw);
            // Remote videos are muted and the local camera stopped before the AR fragment is
            // added.
            mTRTCVideoLayout.muteAllRemoteVideo();
            //执行摄像头的操作
            mTRTCCloud.stopLocalPreview();
            // The fragment receives the shared SDK instance and reports back through these
            // callbacks, which are the only places that clear isArOperating when an audience
            // member enters AR.
            mTRTCVideoLayout.addARFragment(new ARFragment.AudienceDrawCallBack() {
                @Override
                public TRTCCloud getTRTCCloud() {
                    return mTRTCCloud;
                }

                @Override
                public void onIntoSuccess() {//成功启动ar
                    // Clearing the guard before calling back lets the callback start another
                    // transition at once.
                    isArOperating = false;
                    callBack.onSuccess();
                }

                @Override
                public void onIntoFail(Exception e) {//启动ar失败
                    isArOperating = false;
                    callBack.onFail();
                }
            });
        } else {
            //显示视频画面
            mTRTCVideoLayout.showViewPage();
            //执行摄像头的操作
            mTRTCCloudManager.startLocalPreview();
            //移除对应的fragment
            mTRTCVideoLayout.removeARFragment();
            //所有的hostStream画面显示出来
            mTRTCVideoLayout.restartRemoteVideoViews();
            // Leaving AR as audience completes synchronously, after the pager, local preview and
            // remote views have been restored.
            isArOperating = false;
            callBack.onSuccess();
        }
    }

    /**
     * 清空所有的涂鸦
     */
    public void onClearAllArFlag() {
        // Removes all drawn marks through the layout.
        mTRTCVideoLayout.clearAllCircle();
    }

    /**
     * 编码的换算
     *
     * @param x
     * @return
     */
    private float countColor(int x) {
        float y = (float) x / 255;
        Log.d("easyar", "countColor x" + y);
        return y;
    }

    /**
     * Uses the same host and audience split as openArOperate, with the permission taken from
     * mRtcParams.isARCanDraw when AR starts.
     */
    private void setSelfCanDraw(boolean isSelfCanDraw) {
        //观众底部的view显示,言谈状态
        if (mHostUserId.equals(mUserId)) {
            mTRTCVideoLayout.setHostCanDraw(isSelfCanDraw);
        } else {
            mTRTCVideoLayout.setAudienceCanDraw(isSelfCanDraw);
        }
    }


    /**
     * @param isFreeze 是否冻结主播画面
     */
    public void anchorFrozenScreen(boolean isFreeze) {
        // Only the host can freeze the screen. For audience members the call does nothing.
        if (mHostUserId.equals(mUserId)) {
            mTRTCVideoLayout.anchorFrozenScreen(isFreeze);
        }
    }

    /**
     * @param module ar模式类型
     */
    public void setARModuleType(int module) {
        // The host and the audience store the AR module type through separate layout setters.
        if (mUserId.equals(mHostUserId)) {
            mTRTCVideoLayout.setAnchorARModuleType(module);
        } else {
            mTRTCVideoLayout.setAudienceARModuleType(module);
        }
    }

}
