/*
 * Runs a full-screen one-to-one video call over the TRTC SDK, for both the caller and the callee.
 * onCreate reads the call parameters from the intent and builds the views. It then takes the
 * shared event delegate from TrtcVideoManager and wraps the shared TRTCCloud in TRTCCloudManager
 * and TRTCRemoteUserManager. A caller enters the room at once, while a callee waits on answer or
 * refuse and enters only on answer. SDK callbacks move the UI between inviting, waiting and
 * in-call states, tracked by audio_status, and report outcomes to the delegate. A background
 * HandlerThread counts call seconds and pushes them to VideoFloatingService by local broadcast,
 * and several delayed main-thread runnables enforce the unanswered, lost-connection and finish
 * timeouts.
 */
package com.tencent.liteav.demo.trtc.tm.call.videocall;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tencent.liteav.demo.trtc.R;
import com.tencent.liteav.demo.trtc.impl.RtcNetworkChangeCallback;
import com.tencent.liteav.demo.trtc.sdkadapter.feature.AudioConfig;
import com.tencent.liteav.demo.trtc.sdkadapter.feature.VideoConfig;
import com.tencent.liteav.demo.trtc.sdkadapter.remoteuser.TRTCRemoteUserManager;
import com.tencent.liteav.demo.trtc.tm.call.model.TMAudioParam;
import com.tencent.liteav.demo.trtc.tm.call.service.PlayingMusicServices;
import com.tencent.liteav.demo.trtc.tm.call.service.VideoFloatingService;
import com.tencent.liteav.demo.trtc.tm.video_manager.ConfigHelper;
import com.tencent.liteav.demo.trtc.tm.video_manager.TRTCCloudManager;
import com.tencent.liteav.demo.trtc.tm.video_manager.TRTCCloudManagerListener;
import com.tencent.liteav.demo.trtc.utils.ActivityUtil;
import com.tencent.liteav.demo.trtc.utils.Contants;
import com.tencent.liteav.demo.trtc.utils.RtcNetWorkBroadcastReceiver;
import com.tencent.liteav.demo.trtc.utils.RtcPermissionUtils;
import com.tencent.liteav.demo.trtc.widget.videolayout.Utils;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCStatistics;

import java.util.ArrayList;

/**
 * The activity is its own listener for button clicks, for SDK events relayed by TRTCCloudManager,
 * for the render-view lookups asked for by both managers, and for connectivity changes sent by
 * RtcNetWorkBroadcastReceiver, so every callback below works on the fields of this one instance.
 */
public class TMTRTCVideoCallActivity extends AppCompatActivity implements View.OnClickListener, TRTCCloudManagerListener,
        TRTCCloudManager.IView, TRTCRemoteUserManager.IView, RtcNetworkChangeCallback{

    private static final String TAG = "TRTCVideoRoomActivity";

    /**
     * Allocates, finds and recycles one TXCloudVideoView per user id and stream type; the local
     * preview and every remote stream are drawn through it.
     */
    private TMTRTCVideoFloatLayoutManager mTRTCVideoLayout;

    private TRTCCloudManager mTRTCCloudManager;
    private TRTCRemoteUserManager mTRTCRemoteUserManager;
    private TRTCCloud                mTRTCCloud;
    private TRTCCloudDef.TRTCParams  mTRTCParams;
    private int                      mAppScene;
    private boolean                  mIsCustomCaptureAndRender = false;
    private boolean                  mReceivedVideo = true;
    private boolean                  mReceivedAudio = true;
    private int                      mVolumeType = TRTCCloudDef.TRTC_SYSTEM_VOLUME_TYPE_AUTO;
    /**
     * initData overwrites this with the "HandFreeMode" extra, whose own default is true, so
     * hands-free is on unless the starter passes false.
     */
    private boolean                  mIsAudioHandFreeMode = false;

    private LinearLayout info_lin;
    private TextView tm_tip;
    private ImageView iv_back;
    private TextView mTextTime;
    private ImageView tm_avator_iv;
    private TextView tm_name;
    private LinearLayout show_call_view;
    private AppCompatImageButton tm_video_btn_hang_up_call;
    private AppCompatImageButton tm_btn_camema;
    private TextView tv_hang_up_call;
    private LinearLayout wait_call_view;
    private AppCompatImageButton video_wait_cancel;
    private LinearLayout video_wait_answer_lin;
    private AppCompatImageButton video_btn_hang_up_wait;
    private AppCompatImageButton video_btn_answer_wait;
    /**
     * Seconds since the call view appeared. The timer thread writes it, and the main thread reads
     * it for hang-up reports, the floating window and leave-room reports; for example 125 is shown
     * as 2 and 5 through getShowTime.
     */
    private int mTimeCount;
    private Handler mTimeHandler;
    private HandlerThread mTimeHandlerThread;
    /**
     * Non-null exactly while the per-second timer is scheduled; showTimeCount uses it as a start
     * guard and stopTimeCount clears it.
     */
    private Runnable mTimeRunnable;
    /**
     * Starts as AUDIO_CALLING and becomes AUDIO_COMMUNICATE only in onRemoteUserEnterRoom. The 60
     * s timeout, the 15 s tip, the permission-failure path, onRestart and showFloatingView all
     * branch on it.
     */
    private int audio_status = Contants.AUDIO_CALLING;
    /**
     * Set while the overlay-permission settings screen is open so startVideoService does not open
     * it a second time; onActivityResult clears it.
     */
    private boolean isRequsetPermisssion = false;
    /**
     * Tells onRestart that the activity is returning from the settings screen, so the remote video
     * is not rebound on that restart.
     */
    private boolean isFromSetting = false;
    /**
     * True on the callee side; it picks the waiting view, the permission checks and the wording of
     * the timeout tip.
     */
    private boolean mIsAnswer;
    /**
     * Shared callback object from TrtcVideoManager; it is null-checked before every use and
     * dropped in onDestroy.
     */
    private TMRtcVideoEventDelegate tmRtcVideoEventDelegate;
    private String mAvatorUrl = "";
    /**
     * Room ID
     */
    private int mRoomId;
    /**
     * tencent rtc appid
     */
    private int mSDKAppID;
    /**
     * user id of the person being call
     */
    private String targetUserId;
    /**
     * user id of the person who call
     */
    private String myUserId;
    /**
     * tencent rtc usersig
     */
    private String mUserSig;
    /**
     * name shown for the other party
     */
    private String mName = "";
    /**
     * Whether the back icon, timer and call buttons are visible during the call; a tap on the
     * first video view toggles it.
     */
    private boolean isShowBottomMenu = true;
    private int mRole;

    private RtcNetWorkBroadcastReceiver receiver;
    /**
     * Set while onNetChange last reported no network; the 10 s check in onNetChange reads it when
     * it fires.
     */
    private boolean isLostNetWork = false;
    /**
     * Cleared by onConnectionLost and set by onConnectionRecovery; each 60 s check posted on loss
     * reads the value current at that moment.
     */
    private boolean isRecoveryNetWork = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 利用代码设置Activity屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 去除状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature above must run before setContentView, because Android throws once
        // the content view exists.
        setContentView(R.layout.tm_trtc_video_activity);
        // initData must run first because initTRTCSDK uses its ids and signature. initViews must
        // precede initListener and initTRTCSDK, which attach listeners to its views and hand the
        // layout to the managers.
        initData();
        initViews();
        initListener();
        getTmRtcVideoEventDelegate();
        initTRTCSDK();
        // The caller shows the inviting view, enters the room and arms the 15 s no-answer tip. The
        // callee shows answer and refuse, and checks microphone and camera first, because it
        // enters the room only when it answers.
        if (!mIsAnswer){
            showInvitingView();
            enterRoom();
            showNoBodyResponseTip();
        }else{
            showWaitingResponseView();
            checkAudioPermission();
        }
        // Both sides arm the 60 s unanswered timeout and start the ringing service;
        // stopMusicService ends the ringing on answer or on remote arrival.
        onHandUpTimeOut();
        startMusicService();
    }

    private void initData(){
        Intent intent = getIntent();
        // The parameters arrive as one TMAudioParam extra under Contants.EXTRA_AUDIO_PARAM, the
        // same key startCallVideoToSomeone writes.
        TMAudioParam tmAudioParam = (TMAudioParam) intent.getExtras().get(Contants.EXTRA_AUDIO_PARAM);
        mAppScene = TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL;
        // The room id is carried as a string and parsed here, so a non-numeric value throws
        // NumberFormatException out of onCreate.
        mRoomId = Integer.valueOf(tmAudioParam.getRoomId());
        mSDKAppID = tmAudioParam.getRtcAppId();
        targetUserId = tmAudioParam.getTargetUserId();
        myUserId = tmAudioParam.getSelfUserId();
        mUserSig = tmAudioParam.getRtcToken();
        mName = tmAudioParam.getName();
        mAvatorUrl = tmAudioParam.getAvatarUrl();
        mRole = TRTCCloudDef.TRTCRoleAnchor;

        mIsCustomCaptureAndRender = intent.getBooleanExtra("custom_capture", false);
        mReceivedVideo = intent.getBooleanExtra("auto_received_video", true);
        mReceivedAudio = intent.getBooleanExtra("auto_received_audio", true);
        mVolumeType = intent.getIntExtra("auto_audio_volumeType", TRTCCloudDef.TRTC_SYSTEM_VOLUME_TYPE_AUTO);
        mIsAudioHandFreeMode = intent.getBooleanExtra("HandFreeMode", true);
        mIsAnswer = tmAudioParam.isAnswer();
        // The timer gets its own thread, which onDestroy quits; its ticks run off the main thread,
        // so they touch the text view only through runOnUiThread.
        mTimeHandlerThread = new HandlerThread("time-count-thread");
        mTimeHandlerThread.start();
        mTimeHandler = new Handler(mTimeHandlerThread.getLooper());
    }
    private void initListener(){
        video_btn_hang_up_wait.setOnClickListener(this);
        video_btn_answer_wait.setOnClickListener(this);
        video_wait_cancel.setOnClickListener(this);
        tm_btn_camema.setOnClickListener(this);
        tm_video_btn_hang_up_call.setOnClickListener(this);
        // Lets code outside the activity end the call or show and hide the floating window through
        // mChatVideoListener; every exit path detaches it again.
        TrtcVideoManager.getINSTANCE().setChatVideoListener(mChatVideoListener);
        // 监听不是只有点击返回按钮才能切换到视频悬浮窗
        findViewById(R.id.tm_line1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startVideoService();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Connectivity changes arrive through onNetChange; the receiver registered here is
        // unregistered in onDestroy.
        IntentFilter filter= new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver = new RtcNetWorkBroadcastReceiver(this);
        registerReceiver(receiver, filter);

    }

    /**
     * Binds the local preview to the own user's big-stream cell before entering, so camera frames
     * have a surface from the start. It then marks video and audio enabled in the shared
     * ConfigHelper config. It runs in onCreate for the caller and on the answer click for the
     * callee.
     */
    private void enterRoom(){
        VideoConfig videoConfig = ConfigHelper.getInstance().getVideoConfig();
        AudioConfig audioConfig = ConfigHelper.getInstance().getAudioConfig();
        startLocalPreview();
        videoConfig.setEnableVideo(true);
        videoConfig.setPublishVideo(true);
        mTRTCCloudManager.startLocalAudio();
        audioConfig.setEnableAudio(true);
        mTRTCCloudManager.enableEarMonitoring(audioConfig.isEnableEarMonitoring());
        mTRTCCloudManager.enterRoom();
    }

    /**
     * Reverses enterRoom: the preview stops and its cell is recycled before the room is left.
     */
    private void exitRoom(){
        stopLocalPreview();
        mTRTCCloudManager.exitRoom();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initViews() {
        mTRTCVideoLayout = (TMTRTCVideoFloatLayoutManager) findViewById(R.id.trtc_video_view_layout);
        mTRTCVideoLayout.initLayoutMode(1);
        info_lin = (LinearLayout) findViewById(R.id.info_lin);
        tm_tip = (TextView) findViewById(R.id.tm_tip);
        tm_avator_iv = (ImageView) findViewById(R.id.tm_avator_iv);
        tm_name = (TextView) findViewById(R.id.tm_name);
        iv_back = (ImageView) findViewById(R.id.tm_back_iv);
        show_call_view = (LinearLayout) findViewById(R.id.show_call_view);
        tm_video_btn_hang_up_call = (AppCompatImageButton) findViewById(R.id.tm_video_btn_hang_up_call);
        tm_btn_camema = (AppCompatImageButton) findViewById(R.id.tm_btn_camema);
        tv_hang_up_call = (TextView) findViewById(R.id.tm_tv_hang_up_call);
        video_wait_answer_lin = (LinearLayout) findViewById(R.id.video_wait_answer_lin);
        video_btn_hang_up_wait = (AppCompatImageButton) findViewById(R.id.tm_video_btn_hang_up_wait);
        video_btn_answer_wait = (AppCompatImageButton) findViewById(R.id.tm_video_btn_answer_wait);
        wait_call_view = (LinearLayout) findViewById(R.id.video_wait_call_lin);
        video_wait_cancel = (AppCompatImageButton) findViewById(R.id.video_wait_cancel);
        mTextTime = (TextView) findViewById(R.id.tm_tv_time);
    }


    /**
     * The last two TRTCParams arguments are left empty, and the role is anchor so the local user
     * publishes. Both listeners are set before initTRTCManager, and the layout and remote-user
     * manager are handed to TrtcVideoManager so code outside this activity can reach them.
     */
    private void initTRTCSDK() {
        ConfigHelper.getInstance().getVideoConfig().setCurIsMix(false);
        mTRTCParams = new TRTCCloudDef.TRTCParams(mSDKAppID, myUserId, mUserSig, mRoomId, "", "");
        mTRTCParams.role = mRole;
        mTRTCCloud = TRTCCloud.sharedInstance(this);
        mTRTCCloudManager = new TRTCCloudManager(this, mTRTCCloud, mTRTCParams, mAppScene);
        mTRTCCloudManager.setViewListener(this);
        mTRTCCloudManager.setTRTCListener(this);
        mTRTCCloudManager.initTRTCManager(mIsCustomCaptureAndRender, mReceivedAudio, mReceivedVideo);
        mTRTCCloudManager.setSystemVolumeType(mVolumeType);
        mTRTCCloudManager.enableAudioHandFree(mIsAudioHandFreeMode);

        mTRTCRemoteUserManager = new TRTCRemoteUserManager(mTRTCCloud, this, mIsCustomCaptureAndRender);
        // The own user id is used as the mix user id for the remote-user manager's mixing updates.
        mTRTCRemoteUserManager.setMixUserId(mTRTCParams.userId);

        mTRTCVideoLayout.setMySelfUserId(mTRTCParams.userId);
        TrtcVideoManager.getINSTANCE().setmTRTCVideoLayout(mTRTCVideoLayout);
        TrtcVideoManager.getINSTANCE().setmTRTCRemoteUserManager(mTRTCRemoteUserManager);


    }

    /**
     * Hang-up, cancel and refuse share one path: show a tip, wait 1.5 s, detach the chat listener,
     * notify the delegate, then finish, which runs even without a delegate. Answer starts the call
     * at once with no delay.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tm_btn_camema) {
            mTRTCCloudManager.switchCamera();
        } else if (id == R.id.tm_video_btn_hang_up_call) {
            tm_tip.setVisibility(View.VISIBLE);
            tm_tip.setText(getString(R.string.calling_hang_up));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (tmRtcVideoEventDelegate != null) {
                        TrtcVideoManager.getINSTANCE().setChatVideoListener(null);
                        tmRtcVideoEventDelegate.onHandUp(targetUserId,mTimeCount);
                    }
                    finish();
                }
            }, 1500);
        } else if (id == R.id.video_wait_cancel) {
            tm_tip.setVisibility(View.VISIBLE);
            tm_tip.setText(getString(R.string.calling_cancel));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (tmRtcVideoEventDelegate != null) {
                        TrtcVideoManager.getINSTANCE().setChatVideoListener(null);
                        tmRtcVideoEventDelegate.onCancel();

                    }
                    finish();
                }
            }, 1500);
        } else if (id == R.id.tm_video_btn_hang_up_wait) {
            tm_tip.setVisibility(View.VISIBLE);
            tm_tip.setText(getString(R.string.calling_refuse));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (tmRtcVideoEventDelegate != null) {
                        TrtcVideoManager.getINSTANCE().setChatVideoListener(null);
                        tmRtcVideoEventDelegate.onRefuse();

                    }
                    finish();
                }
            }, 1500);
        } else if (id == R.id.tm_video_btn_answer_wait) {
            // Answer stops the ringing, enters the room and starts the call timer through
            // showCallingView, so the callee's count starts at answer.
            tm_tip.setVisibility(View.GONE);
            stopMusicService();
            enterRoom();
            showCallingView();
        }
        // Every click, whatever its id, is passed to the analytics tracker.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Tears down in dependency order. The room is left and the timer stopped before their thread
     * quits, and the floating window is dismissed by broadcast before its service is stopped. Both
     * managers are destroyed last because exitRoom still uses mTRTCCloudManager.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        exitRoom();
        stopTimeCount();
        // Drops the pending auto-hide message for the bottom menu so it cannot fire after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        mTimeHandlerThread.quit();
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        if (ActivityUtil.isServiceRunning(VideoFloatingService.class.getName(),this)){
            dismissFloatingView();
            stopService(new Intent(this, VideoFloatingService.class));
        }
        stopMusicService();
        if (tmRtcVideoEventDelegate != null) {
            tmRtcVideoEventDelegate = null;
        }
        TrtcVideoManager.getINSTANCE().setChatVideoListener(null);
        mTRTCCloudManager.destroy();
        mTRTCRemoteUserManager.destroy();
    }

    private void startLocalPreview() {

        // The local preview uses the big-stream cell keyed by the own user id, the same key
        // stopLocalPreview and onMuteLocalVideo use.
        TXCloudVideoView local_view = mTRTCVideoLayout.allocCloudVideoView(mTRTCParams.userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);

        mTRTCCloudManager.setLocalPreviewView(local_view);
        mTRTCCloudManager.startLocalPreview();
    }

    private void stopLocalPreview() {
        mTRTCCloudManager.stopLocalPreview();
        mTRTCVideoLayout.recyclerCloudViewView(mTRTCParams.userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
    }

    /**
     * When video becomes available, the existing cell is reused or a new one allocated, then
     * handed to the remote-user manager; only other users get updateVideoFill. When it stops, the
     * stream is unbound, but only the sub-stream cell is recycled. The big-stream cell stays so
     * updateVideoStatus can mark it, and mixing parameters are refreshed in both cases. onRestart
     * and showFloatingView call this with the target's big stream to unbind and rebind it around
     * the floating window.
     */
    private void onVideoChange(String userId, int streamType, boolean available) {
        System.out.println("TMTRTCVideoCallActivity onVideoChange");

        if (available) {
            TXCloudVideoView renderView = mTRTCVideoLayout.findCloudViewView(userId, streamType);
            if (renderView == null) {
                renderView = mTRTCVideoLayout.allocCloudVideoView(userId, streamType);
            }

            if (renderView != null) {
                System.out.println("TMTRTCVideoCallActivity renderView");

                mTRTCRemoteUserManager.remoteUserVideoAvailable(userId, streamType, renderView);
                if (!userId.equals(myUserId)){
                    mTRTCVideoLayout.updateVideoFill(userId);
                }
            }
        } else {
            mTRTCRemoteUserManager.remoteUserVideoUnavailable(userId, streamType);
            if (streamType == TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB) {
                mTRTCVideoLayout.recyclerCloudViewView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB);
            }
        }
        if (streamType == TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG) {
            mTRTCVideoLayout.updateVideoStatus(userId, available);
        }
        mTRTCRemoteUserManager.updateCloudMixtureParams();
    }

    /**
     * A non-negative result counts as success and is reported to the delegate. A negative result
     * reports an error and ends the call at once.
     */
    @Override
    public void onEnterRoom(long result) {

        if (result >= 0) {
            if (tmRtcVideoEventDelegate != null){
                tmRtcVideoEventDelegate.onEnterRoom();
            }
            // 进房成功
        } else {
            // 进房失败
            if (tmRtcVideoEventDelegate != null){
                tmRtcVideoEventDelegate.onError();
            }
            finish();
        }


    }

    /**
     * Any SDK error ends the call immediately after telling the delegate.
     */
    @Override
    public void onError(int errcode, String errmsg, Bundle extrainfo) {
        if (tmRtcVideoEventDelegate != null){
            tmRtcVideoEventDelegate.onError();
        }
        finish();
    }

    @Override
    public void onExitRoom(int reason) {
    }

    @Override
    public void onUserEnter(String userId) {

    }

    /**
     * Recycles both stream cells of the departed user, because either may have been allocated, and
     * refreshes mixing.
     */
    @Override
    public void onUserExit(String userId, int reason) {
        mTRTCRemoteUserManager.removeRemoteUser(userId);
        mTRTCVideoLayout.recyclerCloudViewView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
        mTRTCVideoLayout.recyclerCloudViewView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB);
        mTRTCRemoteUserManager.updateCloudMixtureParams();
    }

    @Override
    public void onUserVideoAvailable(String userId, boolean available) {
        System.out.println("TMTRTCVideoCallActivity onUserVideoAvailable");

        onVideoChange(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, available);
    }

    @Override
    public void onUserAudioAvailable(String userId, boolean available) {

    }

    @Override
    public void onUserSubStreamAvailable(String userId, boolean available) {
    }

    @Override
    public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
        System.out.println("TMTRTCVideoCallActivity onFirstVideoFrame");

    }

    @Override
    public void onStatistics(TRTCStatistics statis) {
    }

    @Override
    public void onNetworkQuality(TRTCCloudDef.TRTCQuality trtcQuality, ArrayList<TRTCCloudDef.TRTCQuality> arrayList) {

    }

    /**
     * Waits 3 s, then shows the hang-up tip and reports the user and mTimeCount, and finishes 1 s
     * later. Because the timer keeps running during the wait, a peer leaving at 30 s is reported
     * as about 33.
     */
    @Override
    public void onRemoteUserLeaveRoom(final String userId, final int reason) {
        System.out.println("TMTRTCVideoCallActivity onRemoteUserLeaveRoom");

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tm_tip.setVisibility(View.VISIBLE);
                tm_tip.setText(getString(R.string.calling_hang_up));
                if (tmRtcVideoEventDelegate != null) {
                    tmRtcVideoEventDelegate.onRemoteUserLeaveRoom(userId,mTimeCount);
                }
                onDelayFinishActivity();
            }
        }, 3000);

    }

    /**
     * The view work is posted to the UI thread. Stopping the ringing, showing the call view and
     * switching audio_status to AUDIO_COMMUNICATE disarm the 15 s tip and the 60 s timeout. A
     * floating window, if shown, is told 2 s later to switch to its in-call view.
     */
    @Override
    public void onRemoteUserEnterRoom(String userId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopMusicService();
                showCallingView();
                sendUpdateVoiceFloatView(mTimeCount);
                audio_status = Contants.AUDIO_COMMUNICATE;
            }
        });
    }

    @Override
    public void onMuteLocalAudio(boolean mute) {

    }

    @Override
    public void onMuteLocalVideo(boolean mute) {
        // The own cell is marked as showing video exactly when the camera is not muted.
        mTRTCVideoLayout.updateVideoStatus(mTRTCParams.userId, mute ? false : true);
    }

    /**
     * Find-or-allocate, like onVideoChange, so repeated lookups for one user and stream type
     * return the same cell.
     */
    @Override
    public TXCloudVideoView getRemoteUserViewById(String userId, int type) {
        TXCloudVideoView renderView = mTRTCVideoLayout.findCloudViewView(userId, type);
        if (renderView == null) {
            renderView = mTRTCVideoLayout.allocCloudVideoView(userId, type);
        }
        return renderView;
    }

    @Override
    public void onRemoteViewStatusUpdate(String userId, boolean available) {
        mTRTCVideoLayout.updateVideoStatus(userId, available);
    }

    @Override
    public void onAudioEffectFinished(int effectId, int code) {

    }

    @Override
    public void onRecvCustomCmdMsg(String userId, int cmdID, int seq, byte[] message) {

    }

    @Override
    public void onRecvSEIMsg(String userId, byte[] data) {

    }

    @Override
    public void onCameraDidReady() {

    }

    @Override
    public void onSnapshotLocalView(Bitmap bitmap) {

    }

    @Override
    public void onSnapshotRemoteView(Bitmap bitmap) {

    }

    @Override
    public void onConnectOtherRoom(String userId, int errCode, String errMsg) {

    }

    @Override
    public void onDisConnectOtherRoom(int errCode, String errMsg) {

    }

    @Override
    public void onAudioVolumeEvaluationChange(boolean isVolumeChange) {

    }

    @Override
    public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {

    }

    @Override
    public void onStartLinkMic() {

    }

    /**
     * Gives the connection 60 s to recover before reporting exit and finishing. Each loss posts
     * its own check, and each check reads the flag current at that time. For example, with a loss
     * at 0 s, recovery at 20 s and another loss at 50 s, the first check at 60 s sees no recovery
     * and ends the call.
     */
    @Override
    public void onConnectionLost() {
        isRecoveryNetWork = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isRecoveryNetWork){
                    tm_tip.setVisibility(View.VISIBLE);
                    tm_tip.setText(getString(R.string.calling_hang_up));
                    if (tmRtcVideoEventDelegate != null) {
                        tmRtcVideoEventDelegate.onExitRoom();
                    }
                    onDelayFinishActivity();
                }
            }
        }, 60000);
    }

    @Override
    public void onConnectionRecovery() {
        isRecoveryNetWork = true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1002 is the request code startVideoService passes to requestFloatPermission.
        if (requestCode == 1002){
            System.out.println("onRestart isRequsetPermisssion 2");

            isRequsetPermisssion = false;
            // isRequsetPermisssion is cleared so startVideoService can ask again.
            // Waits 500 ms before checking the overlay permission again after returning from
            // settings.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (RtcPermissionUtils.checkFloatPermission(TMTRTCVideoCallActivity.this)){
                        showFloatingView();
                    }else {
                        Toast.makeText(TMTRTCVideoCallActivity.this, "悬浮窗权限申请失败...", Toast.LENGTH_LONG).show();

                    }

                }
            },500);
        }
    }

    /**
     * Opens the system overlay-permission page for this package; the result comes back to
     * onActivityResult under the given code.
     */
    public void requestFloatPermission (Activity context, int code) {
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivityForResult(intent, code);
    }

    /**
     * On return from the background during a call, except from the settings screen, the target's
     * big stream is rebound 500 ms later because showFloatingView unbound it. The flag is then
     * cleared so the next restart behaves normally.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (!isFromSetting && audio_status == Contants.AUDIO_COMMUNICATE){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onVideoChange(targetUserId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, true);
                }
            }, 500);
        }
        isFromSetting = false;
    }

    /**
     * The ringing service runs from onCreate until answer, remote arrival or onDestroy stops it.
     */
    private void startMusicService(){
        Intent intent = new Intent(this, PlayingMusicServices.class);
        startService(intent);
    }

    private void stopMusicService(){
        Intent intent = new Intent(this, PlayingMusicServices.class);
        stopService(intent);
    }


    private void setMsgTip(String msg){
        tm_tip.setVisibility(View.VISIBLE);
        tm_tip.setText(msg);
    }

    /**
     * Hides the tip 2 s later even if another message replaced it in the meantime.
     */
    private void setMsgTipDelayMiss(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tm_tip.setVisibility(View.GONE);
            }
        },2000);
    }

    /**
     * Callee's waiting screen: the avatar URL feeds both the full-screen background and the head
     * image.
     */
    public void showUserInfo() {
        info_lin.setVisibility(View.VISIBLE);
        tm_name.setText(mName);
        ImageView video_bg = (ImageView) findViewById(R.id.video_bg);
        video_bg.setVisibility(View.VISIBLE);
        Utils.loadBgImage(this,mAvatorUrl,(ImageView) findViewById(R.id.video_bg));
        Utils.loadFriendHeadImg(this,mAvatorUrl,tm_avator_iv);
    }


    /**
     * INVISIBLE rather than GONE keeps the info block's space in the layout.
     */
    public void hideUserInfo() {
        ImageView video_bg = (ImageView) findViewById(R.id.video_bg);
        video_bg.setVisibility(View.GONE);
        info_lin.setVisibility(View.INVISIBLE);
    }

    /**
     * Caller's inviting screen: unlike showUserInfo it keeps the background image hidden, leaving
     * the video layout uncovered.
     */
    public void showUserInfoForCall() {
        info_lin.setVisibility(View.VISIBLE);
        tm_name.setText(mName);
        ImageView video_bg = (ImageView) findViewById(R.id.video_bg);
        video_bg.setVisibility(View.GONE);
        Utils.loadFriendHeadImg(this,mAvatorUrl,tm_avator_iv);
    }

    /**
     * A callee may reach this twice, once on answer and once when the caller arrives; the guard in
     * showTimeCount keeps the second call from resetting the count.
     */
    public void showCallingView() {
        hideBottomMenu();
        hideUserInfo();
        showTimeCount();
        tm_tip.setText("");
        tm_tip.setVisibility(View.GONE);
        mTRTCVideoLayout.setVisibility(View.VISIBLE);
        show_call_view.setVisibility(View.VISIBLE);
        wait_call_view.setVisibility(View.GONE);
        video_wait_answer_lin.setVisibility(View.GONE);
        tv_hang_up_call.setText(getString(R.string.calling_handerup));
    }

    /**
     * Each call re-registers the tap toggle and queues another hide message 5 s out. While the
     * menu is shown, a tap hides it and cancels the pending hide; while hidden, a tap shows it and
     * queues a new hide.
     */
    private void hideBottomMenu(){
        mTRTCVideoLayout.setFirstVideoClickListener(new TMTRTCVideoFloatLayoutManager.FirstViewClickListener() {
            @Override
            public void onFirstClickListener() {
                if (isShowBottomMenu){
                    showAndHideView(false);
                    handler.removeMessages(1);
                }else{
                    showAndHideView(true);
                    handler.sendEmptyMessageDelayed(1,5000);
                }
            }
        });
        handler.sendEmptyMessageDelayed(1,5000);
    }
    private void showAndHideView(boolean isShow){
        isShowBottomMenu = isShow;
       if (!isShow){
           iv_back.setVisibility(View.GONE);
           mTextTime.setVisibility(View.GONE);
           show_call_view.setVisibility(View.GONE);
       }else{
            iv_back.setVisibility(View.VISIBLE);
           show_call_view.setVisibility(View.VISIBLE);
           mTextTime.setVisibility(View.VISIBLE);
       }

    }

    /**
     * Created with the activity on the main thread, so it uses the main looper; message 1 is the
     * only one handled, and it hides the in-call controls.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1){
                showAndHideView(false);
            }
        }
    };

    /**
     * Callee state: only the answer and refuse row is visible, with the invite tip and the
     * caller's info.
     */
    public void showWaitingResponseView() {
        show_call_view.setVisibility(View.GONE);
        wait_call_view.setVisibility(View.GONE);
        mTRTCVideoLayout.setVisibility(View.VISIBLE);
        video_wait_answer_lin.setVisibility(View.VISIBLE);
        tm_tip.setVisibility(View.VISIBLE);
        tm_tip.setText(getString(R.string.calling_invite_video_call));
        showUserInfo();

    }

    /**
     * Caller state: only the cancel row is visible, and the hang-up label reads as cancel until
     * the call connects.
     */
    public void showInvitingView() {
        show_call_view.setVisibility(View.GONE);
        mTRTCVideoLayout.setVisibility(View.VISIBLE);
        video_wait_answer_lin.setVisibility(View.GONE);
        wait_call_view.setVisibility(View.VISIBLE);
        tm_tip.setVisibility(View.VISIBLE);
        tm_tip.setText(getString(R.string.calling_call));
        tv_hang_up_call.setText(getString(R.string.calling_handerup_cancel));
        showUserInfoForCall();

    }

    /**
     * Returns early if the timer already runs. Otherwise it resets the count and shows zero, then
     * schedules a runnable on the timer thread. The runnable adds one, updates the text on the UI
     * thread, broadcasts the count to the floating window and reposts itself 1000 ms later.
     */
    private void showTimeCount() {
        if (mTimeRunnable != null) {
            return;
        }
        mTimeCount = 0;
        mTextTime.setText(getShowTime(mTimeCount));
        if (mTimeRunnable == null) {
            mTimeRunnable = new Runnable() {
                @Override
                public void run() {
                    mTimeCount++;
                    if (mTextTime != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mTextTime.setText(getShowTime(mTimeCount));
                            }
                        });
                    }
                    sendUpdateVoiceFloat(mTimeCount);

                    mTimeHandler.postDelayed(mTimeRunnable, 1000);
                }
            };
        }
        mTimeHandler.postDelayed(mTimeRunnable, 1000);
    }


    private String getShowTime(int mTimeCount) {
        // Splits seconds into minutes and remainder for the format string; for example 125 gives 2
        // and 5.
        return getString(R.string.calling_called_time_format,mTimeCount / 60,mTimeCount % 60);
    }

    /**
     * Broadcasts only while VideoFloatingService is running, so ticks cost nothing when no
     * floating window exists; the broadcast stays inside the process.
     */
    private void sendUpdateVoiceFloat(int mTimeCount) {
        if (ActivityUtil.isServiceRunning(VideoFloatingService.class.getName(),this)){
            Intent intent = new Intent(Contants.ACTION_UPDATE_TIME_FLOATING);
            intent.putExtra(Contants.EXTRA_TIME_COUNT, mTimeCount);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }
    /**
     * The count is the value at call time, not at the moment the broadcast is sent 2 s later.
     */
    private void sendUpdateVoiceFloatView(final int time) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ActivityUtil.isServiceRunning(VideoFloatingService.class.getName(),
                        TMTRTCVideoCallActivity.this)){
                    Intent intent = new Intent(Contants.ACTION_UPDATE_VIEW_FLOATING);
                    intent.putExtra(Contants.EXTRA_TIME_COUNT, time);
                    LocalBroadcastManager.getInstance(TMTRTCVideoCallActivity.this).
                            sendBroadcast(intent);
                }
            }
        },2000);

    }


    /**
     * Caller only: after 15 s without the callee arriving, a tip says the other phone may be away.
     */
    private void showNoBodyResponseTip() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (audio_status != Contants.AUDIO_COMMUNICATE){
                    tm_tip.setVisibility(View.VISIBLE);
                    tm_tip.setText("对方手机可能不在身边，建议稍后再试");
                }
            }
        }, 15000);
    }

    /**
     * Called in onCreate for its side effect: the delegate is cached and told that this activity
     * started.
     */
    public TMRtcVideoEventDelegate getTmRtcVideoEventDelegate() {
        tmRtcVideoEventDelegate = TrtcVideoManager.getINSTANCE().getTmRtcVideoEventDelegate();
        if (tmRtcVideoEventDelegate != null){
            tmRtcVideoEventDelegate.onStartActivity(this);
        }
        return tmRtcVideoEventDelegate;
    }


    private void stopTimeCount() {
        mTimeHandler.removeCallbacks(mTimeRunnable);
        mTimeRunnable = null;
    }
    /**
     * Without overlay permission, both flags are set and the settings page opens; the window is
     * shown later by onActivityResult. With permission it is shown at once, and a request already
     * in progress makes this return early.
     */
    private void startVideoService(){
        if (isRequsetPermisssion){
            return;
        }
        //检测是否开启悬浮窗权限
        if (!RtcPermissionUtils.checkFloatPermission(this)) {
            isRequsetPermisssion = true;
            // Tells onRestart that the next return comes from the settings screen.
            isFromSetting = true;
            requestFloatPermission(this, 1002);
            return;
        }
        showFloatingView();
    }
    /**
     * During a call the target's big stream is first unbound from its cell here so the service can
     * render it. 300 ms later the task moves to the back and the service starts with the user,
     * elapsed time, status, avatar and caller or callee role.
     */
    private void showFloatingView(){
        if (audio_status == Contants.AUDIO_COMMUNICATE){
            onVideoChange(targetUserId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, false);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                moveTaskToBack(true);
                Intent intent = new Intent(TMTRTCVideoCallActivity.this,VideoFloatingService.class);
                intent.putExtra(Contants.EXTRA_USERID, targetUserId);
                intent.putExtra(Contants.EXTRA_TIME_COUNT, mTimeCount);
                intent.putExtra(Contants.EXTRA_AUDIO_STATUS, audio_status);
                intent.putExtra(Contants.EXTRA_USERID_AVATOR, mAvatorUrl);
                intent.putExtra(Contants.EXTRA_ANSWER, mIsAnswer);
                startService(intent);
            }
        },300);
    }
    private void dismissFloatingView(){
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Contants.ACTION_DISMISS_FLOATING));

    }

    /**
     * Hooks that outside code reaches through TrtcVideoManager: closing the room shows the given
     * message and finishes 1 s later.
     */
    private ChatVideoListener mChatVideoListener = new ChatVideoListener() {
        @Override
        public void onVideoRoomExit(String msg) {
            setMsgTip(msg);
            onDelayFinishActivity();
        }

        @Override
        public void onShowFloatView() {
            startVideoService();

        }

        @Override
        public void onHideFloatView() {
            dismissFloatingView();
        }
    };

    @Override
    public void onNetChange(int netWorkType) {
        // A value of -1 is treated as network loss; a tip appears only if the loss still holds 10
        // s later and hides 2 s after that.
        if (netWorkType == -1){
            isLostNetWork = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isLostNetWork){
                        setMsgTip("网络异常");
                        setMsgTipDelayMiss();
                    }
                }
            },10000);
        }else{
            isLostNetWork = false;
        }
    }



    /**
     * If the call is still ringing 60 s after onCreate, the caller sees a call-cancelled tip and
     * the callee a tip that the other side hung up. Both report onCancel and finish 1 s later.
     */
    public void onHandUpTimeOut(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (audio_status == Contants.AUDIO_CALLING){
                    if (!mIsAnswer){
                        setMsgTip("通话已取消");
                    }else{
                        setMsgTip("对方已挂断，通话结束");
                    }
                    if (tmRtcVideoEventDelegate != null) {
                        tmRtcVideoEventDelegate.onCancel();
                    }
                    onDelayFinishActivity();
                }
            }
        },60000);
    }

    /**
     * The 1 s delay keeps the last tip on screen before the activity closes.
     */
    public void onDelayFinishActivity(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        },1000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the floating window and is consumed here, so default back handling is
        // suppressed.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            startVideoService();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //录音权限
    public void checkAudioPermission() {
        // Microphone is checked first, and the camera only after the microphone is granted, here
        // or in onRequestPermissionsResult. Below API 23 there is no runtime request, so a missing
        // grant goes straight to the rationale, which ends a ringing incoming call.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                showPermissionRationale(Manifest.permission.RECORD_AUDIO, 101);
            } else {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 101);
            }
        } else {
            checkCameraPermission();
        }
    }

    //摄像头权限
    public void checkCameraPermission() {
        // Camera is the last step of the chain; when it is already granted nothing further
        // happens.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                showPermissionRationale(Manifest.permission.CAMERA, 100);
            } else {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
            }
        }
    }

    /**
     * Code 101 means microphone and 100 camera, matching the request codes used above; either way
     * the pending incoming call is then cancelled.
     */
    public void showPermissionRationale(String permission, int requestID) {
        if (requestID == 101) {
            Toast.makeText(this,"请检查麦克风权限",Toast.LENGTH_LONG).show();
        }else if (requestID == 100){
            Toast.makeText(this,"请检查相机权限",Toast.LENGTH_LONG).show();
        }
        onPermissoinErrorFinish();
    }

    /**
     * An empty grantResults array is treated as a denial for both codes. A granted microphone
     * moves on to the camera, while a granted camera needs no action.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (101 == requestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkCameraPermission();
            } else {
                showPermissionRationale(Manifest.permission.RECORD_AUDIO,101);
            }
        } else if (100 == requestCode) {
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showPermissionRationale(Manifest.permission.CAMERA,100);
            }
        }
    }

    /**
     * Posted to the main loop and acts only for a callee that is still ringing; on the caller
     * side, or once connected, a failed permission changes nothing.
     */
    public void onPermissoinErrorFinish(){
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (mIsAnswer && audio_status == Contants.AUDIO_CALLING){
                    tm_tip.setVisibility(View.VISIBLE);
                    tm_tip.setText(getString(R.string.calling_cancel));
                    if (tmRtcVideoEventDelegate != null) {
                        tmRtcVideoEventDelegate.onCancel();

                    }
                    onDelayFinishActivity();
                }
            }
        });
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start this screen; the parameter object
     * goes under the key initData reads.
     */
    public static void startCallVideoToSomeone(Context context,TMAudioParam tmAudioParam){
        Intent intent = new Intent(context,TMTRTCVideoCallActivity.class);
        intent.putExtra(Contants.EXTRA_AUDIO_PARAM,tmAudioParam);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }



}
