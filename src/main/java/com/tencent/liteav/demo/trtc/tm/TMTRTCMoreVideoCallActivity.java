/*
 * Abstract activity that runs a multi-party TRTC video call. onCreate reads the call settings from
 * the launching Intent, builds the grid layout and buttons, wraps the shared TRTCCloud in a
 * TRTCCloudManager and a TRTCRemoteUserManager, then starts the local preview and audio and enters
 * the room. SDK events come back through the listener and view interfaces this class implements.
 * They are mapped onto the grid: each remote user and stream gets or gives up a TXCloudVideoView,
 * and each roster or video change refreshes the mix parameters. Subclasses supply the chat dialog
 * and the joinRtcRoom and exitRtcroom hooks, which run after a successful room entry and after
 * room exit.
 */
package com.tencent.liteav.demo.trtc.tm;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tencent.liteav.demo.trtc.R;

import com.tencent.liteav.demo.trtc.sdkadapter.feature.AudioConfig;
import com.tencent.liteav.demo.trtc.sdkadapter.feature.VideoConfig;
import com.tencent.liteav.demo.trtc.sdkadapter.remoteuser.RemoteUserConfigHelper;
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

public abstract class TMTRTCMoreVideoCallActivity extends AppCompatActivity implements View.OnClickListener, TRTCCloudManagerListener, TRTCCloudManager.IView , TRTCRemoteUserManager.IView{

    private static final String TAG = "TMTRTCMoreVideoActivity";


    /**
     * Read from the "room_id" extra, defaulting to 0. It is passed into the TRTC params and handed
     * to the subclass hooks as its decimal string.
     */
    public int roomId;
    private String userId;
    /**
     * TRTC role copied into mTRTCParams.role. It defaults to anchor when the Intent has no "role"
     * extra.
     */
    private int role;
    private int mAppScene;

    private TRTCCloud mTRTCCloud;
    private TMTRTCVideoGridLayoutManager mTRTCVideoLayout;
    private TRTCCloudDef.TRTCParams mTRTCParams;
    private TRTCCloudManager mTRTCCloudManager;
    private TRTCRemoteUserManager mTRTCRemoteUserManager;
    private ImageView mIvSwitchCamera;
    private ImageView mIvEnableAudio;
    private ImageView mIvMoreTrtc;
    private UserManagerDialog mRemoteUserManagerFragmentDialog;
    private int mLogLevel = 0;
    /**
     * When true, both TRTCCloudManager and TRTCRemoteUserManager are built in custom capture and
     * render mode.
     */
    private boolean mIsCustomCaptureAndRender = false;
    private int sdkAppId ;
    private String userSig;
    /**
     * Whether remote video and audio are received automatically. Both default to true and are
     * passed to initTRTCManager.
     */
    private boolean mReceivedVideo = true;
    private boolean mReceivedAudio = true;
    private int mVolumeType = TRTCCloudDef.TRTC_SYSTEM_VOLUME_TYPE_AUTO;
    /**
     * The field starts false, but onCreate overwrites it from the "HandFreeMode" extra with a
     * default of true.
     */
    private boolean mIsAudioHandFreeMode = false;
    private ImageView trtc_iv_log;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        System.out.println(" TMTRTCMoreVideoCallActivity onCreate");
        Intent intent = getIntent();
        // Missing extras fall back to a video-call scene, room 0, the anchor role and automatic
        // volume type.
        mAppScene =intent.getIntExtra("app_scene",TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
        roomId = intent.getIntExtra("room_id",0);

        // TRTC SDKAppID placeholder
        sdkAppId = 0;
        userId = intent.getStringExtra("user_id");
        userSig = intent.getStringExtra("trtc_token");
        role = intent.getIntExtra("role",TRTCCloudDef.TRTCRoleAnchor);
        mIsCustomCaptureAndRender = intent.getBooleanExtra("custom_capture", false);
        mReceivedVideo = intent.getBooleanExtra("auto_received_video",true);
        mReceivedAudio = intent.getBooleanExtra("auto_received_audio",true);
        mVolumeType = intent.getIntExtra("auto_audio_volumeType",TRTCCloudDef.TRTC_SYSTEM_VOLUME_TYPE_AUTO);
        mIsAudioHandFreeMode = intent.getBooleanExtra("HandFreeMode",true);
        Log.d(TAG, "onCreate, intent.getIntExtra  mVolumeType "+mVolumeType);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Must run before setContentView, because Android throws if a window feature is requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tm_trtc_more_video_activity);
        // The order matters: initViews looks up the buttons and layout that initListener and
        // initTRTCSDK use, and initTRTCSDK creates mTRTCParams and mTRTCCloudManager, which
        // enterRoom needs.
        initViews();
        initChatMsgFragment();
        initListener();
        initTRTCSDK();
        enterRoom();
    }

    @Override
    public void onSnapshotRemoteView(Bitmap bitmap) {

    }

    private void initListener() {
        System.out.println(" TMTRTCMoreVideoCallActivity initListener");
        // Only the camera, mic and log buttons are wired here; the more and back buttons are wired
        // in initViews.
        mIvSwitchCamera.setOnClickListener(this);
        mIvEnableAudio.setOnClickListener(this);
        trtc_iv_log.setOnClickListener(this);
    }

    /**
     * The local preview starts and the shared ConfigHelper configs are marked as enabled and
     * published before the room is entered, so the local stream is ready when entry completes. Ear
     * monitoring follows whatever the shared audio config holds at this moment.
     */
    private void enterRoom() {
        System.out.println(" TMTRTCMoreVideoCallActivity enterRoom");
        VideoConfig videoCfg = ConfigHelper.getInstance().getVideoConfig();
        AudioConfig audioConfig = ConfigHelper.getInstance().getAudioConfig();
        startLocalPreview();
        videoCfg.setEnableVideo(true);
        videoCfg.setPublishVideo(true);
        mTRTCCloudManager.startLocalAudio();
        audioConfig.setEnableAudio(true);
        mTRTCCloudManager.enableEarMonitoring(audioConfig.isEnableEarMonitoring());
        mTRTCCloudManager.enterRoom();
    }

    /**
     * Called from onDestroy, from onError and from a failed onEnterRoom. The preview cell is
     * recycled before the manager leaves the room.
     */
    private void exitRoom() {
        System.out.println(" TMTRTCMoreVideoCallActivity exitRoom");
        stopLocalPreview();
        mTRTCCloudManager.exitRoom();
    }

    private void initViews(){
        System.out.println(" TMTRTCMoreVideoCallActivity initViews");
        mTRTCVideoLayout = findViewById(R.id.trtc_video_view_layout);
        mTRTCVideoLayout.setMySelfUserId(userId);
        mTRTCVideoLayout.initLayoutMode(2);
        mIvSwitchCamera = findViewById(R.id.trtc_iv_camera);
        mIvEnableAudio = findViewById(R.id.trtc_iv_mic);
        trtc_iv_log = findViewById(R.id.trtc_iv_log);
        mIvMoreTrtc = findViewById(R.id.trtc_iv_more);
        mIvMoreTrtc.setOnClickListener(this);
        findViewById(R.id.tm_back_iv).setOnClickListener(this);
        // A single dialog instance is created here and reused on every toggle of the more button.
        mRemoteUserManagerFragmentDialog = new UserManagerDialog();
        // Clears the shared remote-user config singleton so that entries left from earlier use do
        // not carry into this call.
        RemoteUserConfigHelper.getInstance().clear();
    }


    private void initTRTCSDK() {
        System.out.println(" TMTRTCMoreVideoCallActivity initTRTCSDK");
        VideoConfig videoCfg = ConfigHelper.getInstance().getVideoConfig();
        // Resets the shared video config's mix flag to false before the managers are built.
        videoCfg.setCurIsMix(false);
        //加入房间的参数
        mTRTCParams = new TRTCCloudDef.TRTCParams(sdkAppId, userId, userSig, roomId, "", "");
        // The TRTCParams constructor takes no role, so it is set here. TRTCCloudManager receives
        // this same object.
        mTRTCParams.role = role;

        // TRTCCloud.sharedInstance returns the process-wide SDK instance. Both managers created
        // below drive that same instance.
        mTRTCCloud = TRTCCloud.sharedInstance(this);
        mTRTCCloudManager = new TRTCCloudManager(this, mTRTCCloud, mTRTCParams, mAppScene);
        // This activity registers as both the view callback and the TRTC event listener, so SDK
        // events reach the on... methods below.
        mTRTCCloudManager.setViewListener(this);
        mTRTCCloudManager.setTRTCListener(this);

        //设置 custom_capture 模式,音频 音量 和 构造 用户管理器
        mTRTCCloudManager.initTRTCManager(mIsCustomCaptureAndRender,mReceivedAudio,mReceivedVideo);
        mTRTCCloudManager.setSystemVolumeType(mVolumeType);
        mTRTCCloudManager.enableAudioHandFree(mIsAudioHandFreeMode);
        mTRTCRemoteUserManager = new TRTCRemoteUserManager(mTRTCCloud, this, mIsCustomCaptureAndRender);
        // The local user id is used as the mix user id.
        mTRTCRemoteUserManager.setMixUserId(mTRTCParams.userId);
        Log.e(TAG, "exit initTRTCSDK "+"");
        //设置摄像头前置或者后置
        mIvSwitchCamera.setImageResource(mTRTCCloudManager.isFontCamera() ? R.drawable.trtc_ic_camera_front : R.drawable.trtc_ic_camera_back);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id. Every branch, and a click on any other id, ends by reporting
        // the click to the auto-track helper.
        int id = v.getId();
        if (id == R.id.tm_back_iv) {
            finish();
        } else if (id == R.id.trtc_iv_camera) {
            // After the switch, the icon is chosen by asking the manager which camera is now
            // active, rather than by flipping the old icon.
            mTRTCCloudManager.switchCamera();
            ((ImageView)v).setImageResource(mTRTCCloudManager.isFontCamera() ? R.drawable.trtc_ic_camera_front : R.drawable.trtc_ic_camera_back);
        } else if (id == R.id.trtc_iv_mic) {
            AudioConfig audioConfig = ConfigHelper.getInstance().getAudioConfig();
            // The shared flag is flipped first, and then mute follows the new value. For example,
            // enabled true becomes false, which calls muteLocalAudio(true) and shows the disabled
            // icon.
            audioConfig.setEnableAudio(!audioConfig.isEnableAudio());
            mTRTCCloudManager.muteLocalAudio(!audioConfig.isEnableAudio());
            ((ImageView)v).setImageResource(audioConfig.isEnableAudio() ? R.drawable.tm_rtc_mic_enable : R.drawable.tm_rtc_mic_disable);
        } else if (id == R.id.trtc_iv_log) {
            showChatMsgDialog();
        } else if (id == R.id.trtc_iv_more) {
            // Visibility is read before showDialogFragment toggles it. If the dialog was hidden it
            // is now shown and gets the "show" icon; otherwise it was dismissed.
            boolean wasVisible = mRemoteUserManagerFragmentDialog.isVisible();
            showDialogFragment(mRemoteUserManagerFragmentDialog, "TMRemoteUserManagerFragmentDialog");
            if (!wasVisible) {
                mIvMoreTrtc.setImageResource(R.drawable.trtc_ic_member_show);
            } else {
                mIvMoreTrtc.setImageResource(R.drawable.trtc_ic_member_dismiss);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
    
    /**
     * Opened by the log button; each subclass decides what chat UI appears.
     */
    public abstract void showChatMsgDialog();
    
    /**
     * Toggles a dialog: a visible one is dismissed, otherwise it is shown under the given tag, and
     * null is ignored. dismissAllowingStateLoss does not throw when the activity state is already
     * saved, and any other exception is printed and swallowed.
     */
    public void showDialogFragment(DialogFragment dialogFragment, String tag) {
        if (dialogFragment != null) {
            if (dialogFragment.isVisible()) {
                try {
                    dialogFragment.dismissAllowingStateLoss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                dialogFragment.show(getSupportFragmentManager(), tag);
            }
        }
    }
    
    @Override
    protected void onDestroy(){
        super.onDestroy();
        // The room is left before the managers are destroyed, because exitRoom still calls into
        // mTRTCCloudManager.
        exitRoom();
        mTRTCCloudManager.destroy();
        mTRTCRemoteUserManager.destroy();
    }

    private void startLocalPreview(){
        System.out.println(" TMTRTCMoreVideoCallActivity startLocalPreview");
        // The grid cell for the local user's big stream is allocated first, so the manager has a
        // view to render the preview into.
        TXCloudVideoView videoView = mTRTCVideoLayout.allocCloudVideoView(mTRTCParams.userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
        mTRTCCloudManager.setLocalPreviewView(videoView);
        mTRTCCloudManager.startLocalPreview();
    }

    private void stopLocalPreview(){
        System.out.println(" TMTRTCMoreVideoCallActivity stopLocalPreview");
        // Reverses startLocalPreview: the preview stops before its grid cell is recycled.
        mTRTCCloudManager.stopLocalPreview();
        mTRTCVideoLayout.recyclerCloudViewView(mTRTCParams.userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
    }

    /**
     * Finds or allocates the cell for this user and stream, then starts remote rendering into it.
     * If no cell can be had, nothing renders, but the status and mix parameters still update. Only
     * the big stream changes the cell's video-status display.
     */
    private void onVideoChange(String userId,int streamType,boolean available){
        System.out.println(" TMTRTCMoreVideoCallActivity onVideoChange"+ available+"userId"+userId);
        if(available){
            TXCloudVideoView cloudVideoView = mTRTCVideoLayout.findCloudViewView(userId, streamType);
            if (cloudVideoView == null) {
                System.out.println(" TMTRTCVideoCallActivity onVideoChange renderView");
                cloudVideoView = mTRTCVideoLayout.allocCloudVideoView(userId, streamType);
            }
            if (cloudVideoView != null) {
                System.out.println(" TMTRTCVideoCallActivity  onVideoChange 启动远程画面的解码和显示逻辑");
                mTRTCRemoteUserManager.remoteUserVideoAvailable(userId, streamType, cloudVideoView);
                mTRTCVideoLayout.updataGridLayout();
            }
        }else {
            // An unavailable stream keeps its cell; only onUserExit recycles the cell.
            mTRTCRemoteUserManager.remoteUserVideoUnavailable(userId,streamType);
        }
        if (streamType == TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG){
            System.out.println(" TMTRTCMoreVideoCallActivity TRTC_VIDEO_STREAM_TYPE_BIG");
            mTRTCVideoLayout.updateVideoStatus(userId,available);
        }
        mTRTCRemoteUserManager.updateCloudMixtureParams();
    }

    @Override
    public void onEnterRoom(long l) {
        System.out.println(" TMTRTCMoreVideoCallActivity onEnterRoom"+l);
        // A non-negative value is shown as the milliseconds taken. For example, 320 gives a
        // success toast with 320, calls joinRtcRoom with the room id string and refreshes the mix.
        // A negative value leaves the room.
        if(l >= 0){
            Toast.makeText(this, "加入房间成功，耗时 " + l + " 毫秒", Toast.LENGTH_SHORT).show();
            joinRtcRoom(String.valueOf(roomId));
            mTRTCRemoteUserManager.updateCloudMixtureParams();
        }else {
            Toast.makeText(this, "加入房间失败", Toast.LENGTH_SHORT).show();
            exitRoom();
        }
    }

    @Override
    public void onConnectOtherRoom(String userId, int errCode, String errMsg) {

    }

    @Override
    public void onDisConnectOtherRoom(int errCode, String errMsg) {

    }

    @Override
    public void onStartLinkMic() {

    }

    @Override
    public void onExitRoom(int i) {
        // The subclass hook runs before the log line and the toast.
        exitRtcroom(String.valueOf(roomId));
        System.out.println(" TMTRTCMoreVideoCallActivity onExitRoom"+i);
        Toast.makeText(this, "退出房间成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(int errCode, String errMsg, Bundle extraInfo) {
        // finish() leads to onDestroy, which calls exitRoom again and then destroys both managers.
        Toast.makeText(this, "onError: " + errMsg + "[" + errCode + "]", Toast.LENGTH_SHORT).show();
        exitRoom();
        finish();

    }

    @Override
    public void onUserEnter(String userId) {

    }

    @Override
    public void onUserExit(String userId, int i) {
        System.out.println(" TMTRTCMoreVideoCallActivity onUserExit");
        // The user's manager state is removed, their big-stream cell is recycled, and the grid is
        // re-laid out before the mix parameters are refreshed without them.
        mTRTCRemoteUserManager.removeRemoteUser(userId);
        mTRTCVideoLayout.recyclerCloudViewView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
        mTRTCVideoLayout.updataGridLayout();
        mTRTCRemoteUserManager.updateCloudMixtureParams();
    }

    @Override
    public void onUserVideoAvailable(String userId, boolean b) {
        System.out.println(" TMTRTCMoreVideoCallActivity onUserVideoAvailable");
        // Availability of a user's main video is always treated as the big stream.
        onVideoChange(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, b);
    }

    @Override
    public void onUserSubStreamAvailable(String userId, boolean b) {
        System.out.println(" TMTRTCMoreVideoCallActivity onUserSubStreamAvailable");
    }

    @Override
    public void onUserAudioAvailable(String userId, boolean b) {
        System.out.println(" TMTRTCMoreVideoCallActivity onUserAudioAvailable");
    }

    @Override
    public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
        System.out.println(" TMTRTCMoreVideoCallActivity onFirstVideoFrame");
        Log.i(TAG, "onFirstVideoFrame: userId = " + userId + " streamType = " + streamType + " width = " + width + " height = " + height);
    }

    @Override
    public void onSnapshotLocalView(Bitmap bitmap) {

    }

    @Override
    public void onStatistics(TRTCStatistics trtcStatistics) {

    }

    @Override
    public void onNetworkQuality(TRTCCloudDef.TRTCQuality trtcQuality, ArrayList<TRTCCloudDef.TRTCQuality> arrayList) {

    }


    @Override
    public void onRecvCustomCmdMsg(String userId, int cmdId, int seq, byte[] data) {
        // Null or empty payloads are ignored. Other payloads are decoded as UTF-8 and printed with
        // the sender's id; if decoding throws, the message prints with no text.
        if (data != null && data.length > 0) {
            String str = "";
            try {
                str = new String(data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            System.out.println("收到" + userId + "的消息：" + str);
        }
    }

    @Override
    public void onRecvSEIMsg(String s, byte[] bytes) {
        // The same rule applies to SEI payloads: skip null or empty, otherwise decode as UTF-8 and
        // print.
        if (bytes != null && bytes.length > 0) {
            String str = "";
            try {
                str = new String(bytes, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            System.out.println("收到" + s + "的消息：" + str);
        }
    }

    @Override
    public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> arrayList, int i) {

    }

    @Override
    public void onAudioVolumeEvaluationChange(boolean b) {
        // Shows or hides the volume bars in every cell together, following the new evaluation
        // setting.
        if (b) {
            mTRTCVideoLayout.showAllAudioVolumeProgressBar();
        } else {
            mTRTCVideoLayout.hideAllAudioVolumeProgressBar();
        }
    }

    @Override
    public void onAudioEffectFinished(int effectId, int code) {

    }

    @Override
    public void onMuteLocalVideo(boolean muted) {
        // The status is the inverse of muted: muted true marks the local cell's video as off.
        mTRTCVideoLayout.updateVideoStatus(mTRTCParams.userId,!muted);
    }

    @Override
    public void onMuteLocalAudio(boolean muted) {
        // Keeps the mic icon in step when muting is changed from outside the mic button.
        mIvEnableAudio.setImageResource(!muted ? R.drawable.tm_rtc_mic_enable : R.drawable.tm_rtc_mic_disable);
    }

    @Override
    public TXCloudVideoView getRemoteUserViewById(String userId, int streamType) {
        // Uses the same find-or-allocate rule as onVideoChange, so repeated calls for one user and
        // stream return the existing cell.
        TXCloudVideoView view = mTRTCVideoLayout.findCloudViewView(userId, streamType);
        if (view == null) {
            view = mTRTCVideoLayout.allocCloudVideoView(userId, streamType);
        }
        return view;
    }

    @Override
    public void onRemoteViewStatusUpdate(String userId, boolean newStatus) {
        // Passes the manager's status for a remote user's cell straight through to the grid.
        mTRTCVideoLayout.updateVideoStatus(userId,newStatus);
    }

    public abstract void initChatMsgFragment();
    /**
     * Called from onExitRoom with the room id as a decimal string.
     */
    public abstract void exitRtcroom(String roomId);
    /**
     * Called only after onEnterRoom reports a non-negative result, with the room id as a decimal
     * string.
     */
    public abstract void joinRtcRoom(String roomId);
}
