/*
 * Wraps one TRTCCloud passed in by the caller, together with the room params and app scene that
 * enterRoom later hands to it. Room, preview, audio, routing, camera and encoder calls are
 * forwarded to the SDK, while local flags for custom capture and camera side shape later calls.
 * The optional IView hears about volume evaluation and local mute changes; SDK events go to the
 * listener given to setTRTCListener. Call setViewListener before initTRTCManager, and
 * initTRTCManager and setLocalPreviewView before startLocalPreview, since each reads state the
 * earlier call sets.
 */
package com.tencent.liteav.demo.trtc.tm.video_manager;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.liteav.demo.trtc.sdkadapter.feature.AudioConfig;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

/**
 * 对 TRTCCloud 的封装：进房/退房、本地预览与音频、音频路由、摄像头，
 * SDK 事件经 TRTCCloudListenerImpl 转给 TRTCCloudManagerListener
 */
public class TRTCCloudManager {
    private Context mContext;
    private TRTCCloud mTRTCCloud;
    /**
     * Held by reference and passed to the SDK each time enterRoom runs.
     */
    private TRTCCloudDef.TRTCParams mTRTCParams;
    private int mAppScene;
    private IView mIView;
    private TXCloudVideoView mLocalPreviewView;
    /**
     * Set by initTRTCManager; when true, startLocalPreview returns without opening the camera.
     */
    private boolean mIsCustomCaptureAndRender = false;
    /**
     * Starts as front and is flipped on each switchCamera; startLocalPreview opens the side it
     * names.
     */
    private boolean mIsFontCamera = true;

    public TRTCCloudManager(Context context, TRTCCloud trtcCloud, TRTCCloudDef.TRTCParams trtcParams, int appScene) {
        mContext = context;
        mTRTCCloud = trtcCloud;
        mTRTCParams = trtcParams;
        mAppScene = appScene;
    }

    /**
     * Screen-side callbacks; every call site checks for null, so a view is optional.
     */
    public interface IView {
        void onAudioVolumeEvaluationChange(boolean enable);

        void onMuteLocalVideo(boolean isMute);

        void onMuteLocalAudio(boolean isMute);

        void onSnapshotLocalView(Bitmap bmp);
    }

    public void setViewListener(IView view) {
        mIView = view;
    }

    /**
     * Installs a new TRTCCloudListenerImpl wrapping the given listener as the SDK listener;
     * destroy sets it back to null.
     */
    public void setTRTCListener(TRTCCloudManagerListener listener) {
        mTRTCCloud.setListener(new TRTCCloudListenerImpl(listener));
    }

    /**
     * @param isCustomCapture 是否自定义采集
     * @param receivedAudio   是否自动接收远端音频
     * @param receivedVideo   是否自动接收远端视频
     */
    public void initTRTCManager(boolean isCustomCapture, boolean receivedAudio, boolean receivedVideo) {
        mIsCustomCaptureAndRender = isCustomCapture;
        mTRTCCloud.enableCustomVideoCapture(isCustomCapture);
        // The flags are inverted into mute calls: receivedAudio true gives
        // muteAllRemoteAudio(false), so remote audio plays.
        mTRTCCloud.muteAllRemoteAudio(!receivedAudio);
        mTRTCCloud.muteAllRemoteVideoStreams(!receivedVideo);
        mTRTCCloud.enableAudioVolumeEvaluation(800);
        // Evaluation is switched on regardless, and only a view already set at this point is told;
        // a view set later is not notified.
        if (mIView != null) {
            mIView.onAudioVolumeEvaluationChange(true);
        }
    }

    public void setSystemVolumeType(int type) {
        mTRTCCloud.setSystemVolumeType(type);
    }

    /**
     * 免提：扬声器；否则听筒
     */
    public void enableAudioHandFree(boolean isHandFree) {
        mTRTCCloud.setAudioRoute(isHandFree ? TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER : TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE);
    }

    public void setPlayoutVolume(int volume) {
        mTRTCCloud.setAudioPlayoutVolume(volume);
    }

    public void enableEarMonitoring(boolean enable) {
        // Recorded first in the process-wide AudioConfig so other code reading ConfigHelper sees
        // the same choice, then applied to the SDK.
        AudioConfig audioConfig = ConfigHelper.getInstance().getAudioConfig();
        audioConfig.setEnableEarMonitoring(enable);
        mTRTCCloud.enableAudioEarMonitoring(enable);
    }

    public void enterRoom() {
        // Sends the params and scene given to the constructor; this class has no setter for them.
        mTRTCCloud.enterRoom(mTRTCParams, mAppScene);
    }

    public void exitRoom() {
        mTRTCCloud.exitRoom();
    }

    public void setLocalPreviewView(TXCloudVideoView videoView) {
        mLocalPreviewView = videoView;
    }

    /**
     * 自定义采集时画面由调用方送入，不打开摄像头
     */
    public void startLocalPreview() {
        // The flag is only set by initTRTCManager, so calling this earlier always reaches the SDK
        // preview call.
        if (mIsCustomCaptureAndRender) {
            return;
        }
        // The view must be set through setLocalPreviewView first; otherwise the null field is
        // passed on.
        mTRTCCloud.startLocalPreview(mIsFontCamera, mLocalPreviewView);
    }

    public void stopLocalPreview() {
        mTRTCCloud.stopLocalPreview();
    }

    public void startLocalAudio() {
        mTRTCCloud.startLocalAudio();
    }

    public void stopLocalAudio() {
        mTRTCCloud.stopLocalAudio();
    }

    public void muteLocalAudio(boolean mute) {
        mTRTCCloud.muteLocalAudio(mute);
        if (mIView != null) {
            mIView.onMuteLocalAudio(mute);
        }
    }

    public void switchCamera() {
        // Flipped before the SDK call so isFontCamera and the next startLocalPreview follow the
        // switch; this assumes the camera was opened on the front side.
        mIsFontCamera = !mIsFontCamera;
        mTRTCCloud.switchCamera();
    }

    public boolean isFontCamera() {
        return mIsFontCamera;
    }

    /**
     * 画面是否随重力感应旋转
     */
    public void enableGSensor(boolean enable) {
        mTRTCCloud.setGSensorMode(enable ? TRTCCloudDef.TRTC_GSENSOR_MODE_UIFIXLAYOUT : TRTCCloudDef.TRTC_GSENSOR_MODE_DISABLE);
    }

    /**
     * 普通模式的大流：竖屏 640x360
     */
    public void setBigSteam() {
        setVideoEncoderParam(TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_360, 15, 900);
    }

    /**
     * AR 模式的大流：清晰度更高
     */
    public void setBigSteamAR() {
        setVideoEncoderParam(TRTCCloudDef.TRTC_VIDEO_RESOLUTION_1280_720, 15, 1800);
    }

    /**
     * Shared by both presets, which keep 15 fps and differ only in size and bitrate: 640x360 at
     * 900 versus 1280x720 at 1800.
     */
    private void setVideoEncoderParam(int resolution, int fps, int bitrate) {
        TRTCCloudDef.TRTCVideoEncParam param = new TRTCCloudDef.TRTCVideoEncParam();
        param.videoResolution = resolution;
        param.videoFps = fps;
        param.videoBitrate = bitrate;
        // Portrait mode is set on every call, so both presets encode in portrait orientation
        // whatever the resolution constant's name.
        param.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT;
        mTRTCCloud.setVideoEncoderParam(param);
    }

    public void destroy() {
        // Stops this manager forwarding SDK events or view updates; it neither leaves the room nor
        // stops preview or audio, so call exitRoom and the stop methods separately.
        mTRTCCloud.setListener(null);
        mIView = null;
    }
}
