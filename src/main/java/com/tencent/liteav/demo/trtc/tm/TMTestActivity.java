/*
 * Runs a multi-user video call screen. onCreate reads room, user, role and audio options from the
 * launching Intent, then sets up the grid layout, wires the buttons, creates a TMRtcCloudManager
 * from those values and enters the room. Subclasses supply the chat message UI and the room join
 * and exit hooks through the abstract methods. The order in onCreate matters: the views must exist
 * before the manager is handed the grid, and the manager must be initialized before enterRoom.
 * onDestroy exits the room and then destroys the manager.
 */
package com.tencent.liteav.demo.trtc.tm;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tencent.liteav.demo.trtc.R;
import com.tencent.liteav.demo.trtc.debug.GenerateTestUserSig;
import com.tencent.liteav.demo.trtc.sdkadapter.feature.AudioConfig;
import com.tencent.liteav.demo.trtc.sdkadapter.remoteuser.RemoteUserConfigHelper;
import com.tencent.liteav.demo.trtc.tm.video_manager.ConfigHelper;
import com.tencent.trtc.TRTCCloudDef;

/**
 * TRTC进行视频通话的主要逻辑，包含以下功能：
 *
 *  - 初始化Rtc SDK并应用相关的视频参数与音频参数
 *
 *  - 加入通话实现基础的视频通话能力
 *
 *  - 通过摄像头按钮，切换前置或后置摄像头
 *
 *  - 通过麦克风按钮，开启或关闭麦克风
 *
 *  - 通过返回按钮，退出当前视频通话页面
 *
 *  - 通过"..."按钮，显示远端用户列表
 */
public abstract class TMTestActivity extends AppCompatActivity implements View.OnClickListener {
    private final static     String TAG                            = "TMTRTCMoreVideoActivity";
    private                  int  sdkAppId;
    public                   int  roomId;
    private                  String                 userId;
    private                  String                 userSig;
    private                  int                    role;
    private                  TMRtcParams tmRtcParams;
    private                  TMTRTCVideoGridLayoutManager mTRTCVideoLayout;
    private                  UserManagerDialog                 mRemoteUserManagerFragmentDialog;
    private                  boolean              mIsCustomCaptureAndRender     = false;
    private                  boolean              mReceivedVideo                = true;
    private                  boolean              mReceivedAudio                = true;
    private                  int                  mVolumeType                   = TRTCCloudDef.TRTC_SYSTEM_VOLUME_TYPE_AUTO;
    private                  boolean              mIsAudioHandFreeMode          = false;
    private                  int                  mLogLevel                     = 0;
    private                  int                  mAppScene;
    /**
     * Field named like its class. Java resolves a bare name to the variable before the type, so
     * calls written as TMRtcCloudManager.x() below go to this instance.
     */
    private                  TMRtcCloudManager TMRtcCloudManager;
    private                  ImageView            mIvSwitchCamera;

    private                  ImageView            mIvEnableAudio;

    private                  ImageView            trtc_iv_log;
    private                  ImageView            mIvMoreTrtc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println(" TMTRTCMoreVideoCallActivity onCreate");
        Intent intent = getIntent();
        mAppScene = intent.getIntExtra("app_scene", TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
        roomId = intent.getIntExtra("room_id", 0);
        // 替换为应用的 SDKAppID
        sdkAppId = 0;
        userId = intent.getStringExtra("user_id");
        // The signature is generated on the device from userId by the debug helper.
        userSig = GenerateTestUserSig.genTestUserSig(userId);
        // Role defaults to anchor when the Intent omits it.
        role = intent.getIntExtra("role", TRTCCloudDef.TRTCRoleAnchor);
        mIsCustomCaptureAndRender = intent.getBooleanExtra("custom_capture", false);
        mReceivedVideo = intent.getBooleanExtra("auto_received_video", true);
        mReceivedAudio = intent.getBooleanExtra("auto_received_audio", true);
        mVolumeType = intent.getIntExtra("auto_audio_volumeType", TRTCCloudDef.TRTC_SYSTEM_VOLUME_TYPE_AUTO);
        // Hands-free defaults to true when the extra is absent, unlike the field initializer,
        // which is false.
        mIsAudioHandFreeMode = intent.getBooleanExtra("HandFreeMode", true);
        Log.d("TMTRTCMoreVideoActivity", "onCreate, intent.getIntExtra  mVolumeType " + mVolumeType);

        // 初始化TRTC UI控件
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature must run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.tm_trtc_more_video_activity);

        // initViews comes first because initListener dereferences the ImageViews it finds.
        // initTRTCSDK comes after it because it hands mTRTCVideoLayout to the manager and sets the
        // icon on mIvSwitchCamera.
        initViews();
        initChatMsgFragment();
        initListener();
        initTRTCSDK();

        // Entered last, once the manager has been initialized and given the grid.
        enterRoom();
    }

    private  void initListener(){

        System.out.println(" TMTRTCMoreVideoCallActivity initListener");

        mIvSwitchCamera.setOnClickListener(TMTestActivity.this);
        mIvEnableAudio.setOnClickListener(TMTestActivity.this);
        trtc_iv_log.setOnClickListener(TMTestActivity.this);
    }

    private void enterRoom(){
        System.out.println(" TMTRTCMoreVideoCallActivity enterRoom");
        TMRtcCloudManager.enterRoom();
    }

    private  void initViews(){
        System.out.println(" TMTRTCMoreVideoCallActivity initViews");
        mTRTCVideoLayout = findViewById(R.id.trtc_video_view_layout);
        // The self id decides which tile takes cell 0 in every grid pass.
        mTRTCVideoLayout.setMySelfUserId(userId);
        mTRTCVideoLayout.initLayoutMode(TMTRTCVideoGridLayoutManager.MODE_GRID);

        mIvSwitchCamera = findViewById(R.id.trtc_iv_camera);
        mIvEnableAudio = findViewById(R.id.trtc_iv_mic);
        trtc_iv_log = findViewById(R.id.trtc_iv_log);
        mIvMoreTrtc = findViewById(R.id.trtc_iv_more);
        mIvMoreTrtc.setOnClickListener(TMTestActivity.this);

        findViewById(R.id.tm_back_iv).setOnClickListener(this);
        // Created once and reused; the more button toggles it through showDialogFragment.
        mRemoteUserManagerFragmentDialog = new UserManagerDialog();
        // Clears the shared remote-user config singleton so state from any earlier use does not
        // carry into this call.
        RemoteUserConfigHelper.getInstance().clear();

    }


    /**
     * Builds its parameters from the values read out of the Intent, so it must run after onCreate
     * has read them.
     */
    private void initTRTCSDK() {
        System.out.println(" TMTRTCMoreVideoCallActivity initTRTCSDK");
        TMRtcCloudManager = new TMRtcCloudManager(TMTestActivity.this, getTmRtcParams());
        TMRtcCloudManager.init();
        TMRtcCloudManager.setmTRTCVideoLayout(mTRTCVideoLayout);
        Log.e("TMTRTCMoreVideoActivity","exit initTRTCSDK ");
        // Sets the camera icon from the manager's reported facing right after init.
        mIvSwitchCamera.setImageResource(TMRtcCloudManager.isFontCamera() ? R.drawable.trtc_ic_camera_front : R.drawable.trtc_ic_camera_back);
    }

    /**
     * Dispatches by view id. Every click, matched or not, is then reported to the analytics
     * auto-track helper.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tm_back_iv) {
            this.finish();
        } else if (id == R.id.trtc_iv_camera) {
            // The icon is read back from isFontCamera after the switch, so it shows the facing the
            // manager reports.
            TMRtcCloudManager.switchCamera();
            ((ImageView)view).setImageResource(TMRtcCloudManager.isFontCamera() ? R.drawable.trtc_ic_camera_front : R.drawable.trtc_ic_camera_back);
        } else if (id == R.id.trtc_iv_mic) {
            // Toggles the shared AudioConfig. The mute flag follows the new state: disabling mutes
            // local audio, enabling does the reverse.
            AudioConfig audioConfig = ConfigHelper.getInstance().getAudioConfig();
            audioConfig.setEnableAudio(!audioConfig.isEnableAudio());
            TMRtcCloudManager.muteLocalAudio(!audioConfig.isEnableAudio());
            ((ImageView)view).setImageResource(audioConfig.isEnableAudio() ? R.drawable.tm_rtc_mic_enable : R.drawable.tm_rtc_mic_disable);
        } else if (id == R.id.trtc_iv_log) {
            showChatMsgDialog();
        } else if (id == R.id.trtc_iv_more) {
            // Visibility is read before the toggle. If the dialog was hidden it is now being
            // shown, so the icon switches to its shown state, and the other way round.
            boolean wasVisible = mRemoteUserManagerFragmentDialog.isVisible();
            showDialogFragment(mRemoteUserManagerFragmentDialog, "TMRemoteUserManagerFragmentDialog");
            if (!wasVisible){
                mIvMoreTrtc.setImageResource(R.drawable.trtc_ic_member_show);
            }else {
                mIvMoreTrtc.setImageResource(R.drawable.trtc_ic_member_dismiss);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Toggles the dialog: dismisses it if visible, otherwise shows it under the tag; null does
     * nothing. dismissAllowingStateLoss avoids the exception a plain dismiss raises after state
     * has been saved, and any other exception is printed.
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
    protected void onDestroy() {
        super.onDestroy();
        //退出房间
        TMRtcCloudManager.exitRoom();
        //销毁实例
        TMRtcCloudManager.destroy();
    }

    /**
     * Subclass hooks. onCreate calls initChatMsgFragment between initViews and initListener, and
     * the log button calls showChatMsgDialog.
     */
    public abstract void joinRtcRoom(String roomId);
    public abstract void exitRtcroom(String roomId);
    public abstract void initChatMsgFragment();
    public abstract void showChatMsgDialog();

    /**
     * Makes a new TMRtcParams on each call from the fields read in onCreate and also keeps it in
     * tmRtcParams.
     */
    public TMRtcParams getTmRtcParams() {
        tmRtcParams = new TMRtcParams();
        tmRtcParams.appScene = mAppScene;
        tmRtcParams.isCustomCaptureAndRender = mIsCustomCaptureAndRender;
        tmRtcParams.receivedVideo = mReceivedVideo;
        tmRtcParams.receivedAudio = mReceivedAudio;
        tmRtcParams.volumeType = mVolumeType;
        tmRtcParams.isAudioHandFreeMode = mIsAudioHandFreeMode;
        tmRtcParams.roomId = roomId;
        tmRtcParams.sdkAppId = sdkAppId;
        tmRtcParams.userId = userId;
        tmRtcParams.userSig = userSig;
        tmRtcParams.role = role;
        tmRtcParams.appScene = mAppScene;
        return tmRtcParams;
    }



}
