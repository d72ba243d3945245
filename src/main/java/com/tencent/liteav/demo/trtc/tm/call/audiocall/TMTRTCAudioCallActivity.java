/*
 * Runs a one-to-one voice call screen for both the calling and the called side, using the TRTC SDK
 * for the audio room. onCreate reads a TMAudioParam from the launch intent. A caller enters the
 * room at once and sees the inviting view, while a callee sees answer and refuse buttons and
 * enters the room only on answer. SDK callbacks, button clicks and delayed main-thread timers move
 * the shared audio_status from AUDIO_CALLING to AUDIO_COMMUNICATE and finish the screen, reporting
 * each outcome to a delegate fetched from TrtcAudioManager. A seconds counter on its own
 * HandlerThread drives the on-screen duration and, through local broadcasts, a floating-window
 * service that the call can be moved into.
 */
package com.tencent.liteav.demo.trtc.tm.call.audiocall;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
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
import com.tencent.liteav.demo.trtc.tm.call.model.TMAudioParam;
import com.tencent.liteav.demo.trtc.tm.call.service.PlayingMusicServices;
import com.tencent.liteav.demo.trtc.tm.call.service.VoiceFloatingService;
import com.tencent.liteav.demo.trtc.utils.ActivityUtil;
import com.tencent.liteav.demo.trtc.utils.Contants;
import com.tencent.liteav.demo.trtc.utils.RtcNetWorkBroadcastReceiver;
import com.tencent.liteav.demo.trtc.utils.RtcPermissionUtils;
import com.tencent.liteav.demo.trtc.widget.videolayout.Utils;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.util.ArrayList;

/**
 * 语音聊天界面
 */
public class TMTRTCAudioCallActivity extends AppCompatActivity implements RtcNetworkChangeCallback {

    private static final String TAG = TMTRTCAudioCallActivity.class.getName();

    /**
     * Shared SDK instance from TRTCCloud.sharedInstance; its listener is set in enterTRTCRoom and
     * cleared in onDestroy.
     */
    private TRTCCloud mTRTCCloud;                       // SDK 核心类

    private int mRoomId;                                // 房间号
    private String mUserId;                             // 用户名
    private String selfUserId = "";                                // 当前用户id
    /**
     * Read as userSig only at the moment enterTRTCRoom builds its params.
     */
    private String mRtcToken;                             // Rtc 凭证


    private AppCompatImageButton audio_btn_hang_up_call;
    private AppCompatImageButton audio_btn_answer_wait,audio_btn_hang_up_wait;

    private ImageView tm_back_iv,tm_avator_iv;
    private TextView mTextTime,tm_tip,tm_name;

    private AppCompatImageButton audio_wait_cancel;

    private TextView tv_hang_up_call;

    private AppCompatImageButton mHandsfreeBtn;


    private LinearLayout show_call_view,wait_call_view,audio_wait_answer;

    // 通话时长定时器
    private Runnable mTimeRunnable;
    /**
     * Bound to mTimeHandlerThread's looper, so timer ticks run off the main thread and must reach
     * views through runOnUiThread.
     */
    private Handler mTimeHandler;

    private HandlerThread mTimeHandlerThread;

    /**
     * Seconds since the calling view started; it is reported on hang-up and on remote leave, and
     * it is handed to the floating service.
     */
    private int mTimeCount;

    private String mAvatorUrl ="";
    private String mName = "";

    private boolean isAnswer = false; //是否是应答
    /**
     * Stays AUDIO_CALLING until a remote user enters the room; the 15-second tip and the 60-second
     * timeout both read it to decide whether anyone joined.
     */
    private int audio_status = Contants.AUDIO_CALLING;
    /**
     * True while the overlay settings screen is open, so repeated back presses or taps don't
     * launch it twice; onActivityResult clears it.
     */
    private boolean isRequsetPermisssion = false;
    private TMRtcAudioEventDelegate tmRtcAudioEventDelegate;
    private RtcNetWorkBroadcastReceiver receiver;
    /**
     * Set when the network callback reports -1 and cleared on any other status; the delayed check
     * in onNetChange reads it.
     */
    private boolean isLostNetWork = false;
    private int rtcAppId;
    /**
     * Receives callbacks from TrtcAudioManager. A room exit shows the given text and then finishes
     * after 1 s, and the two float callbacks show the floating window (after the permission check)
     * or dismiss it.
     */
    private ChatAudioListener mChatAudioListener = new ChatAudioListener() {
        @Override
        public void onAudioRoomExit(String string) {
            setMsgTip(string);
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
    /**
     * Cleared by onConnectionLost and set again by onConnectionRecovery; the 60-second check after
     * a loss ends the call only if it is still false.
     */
    private boolean isRecoveryNetWork = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tm_audio_call_activity);
        // initView must run before initData, because initData sets state on mHandsfreeBtn and
        // initListener attaches click handlers to the same views.
        initView();
        initData();
        initListener();
        // The delegate is fetched before the room is entered, so onEnterRoom and later SDK
        // callbacks can reach it.
        getTmRtcAudioEventDelegate();
        // isAnswer, filled in by initData, picks the role: the caller rings out inside the room,
        // and the callee waits outside it until answering.
        if (!isAnswer)
        {
            showInvitingView();
            enterTRTCRoom();
            showNoBodyResponseTip();
        }else
        {
            showWaitingResponseView();
            checkAudioPermission();
        }
        // Both roles get the 60-second unanswered limit and the started PlayingMusicServices,
        // which answering or the remote user's entry stops.
        onHandUpTimeOut();
        startMusicService();
    }

    private void showNoBodyResponseTip() {
        // Runs 15 s later on the main thread and changes the tip only if no remote user has
        // entered by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (audio_status != Contants.AUDIO_COMMUNICATE)
                {
                    tm_tip.setText("对方手机可能不在身边，建议稍后再试");
                }
            }
        },15000);

    }

    @Override
    protected void onDestroy() {
        // Tear-down undoes what onCreate set up: the room, the SDK listener, the timer and its
        // thread, the network receiver, the floating service, PlayingMusicServices and the manager
        // listener.
        exitRoom();
        mTRTCCloud.setListener(null);
        stopTimeCount();
        // Quits the timer thread's looper; stopTimeCount just above has already removed the
        // pending tick.
        mTimeHandlerThread.quit();
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        // The floating service is matched by its class-name string, so it is stopped only if it is
        // running.
        if (ActivityUtil.isServiceRunning("com.tencent.liteav.demo.trtc.tm.call.service.VoiceFloatingService",this)) {
            dismissFloatingView();
            stopService(new Intent(this, VoiceFloatingService.class));
        }
        stopMusicService();
        if (tmRtcAudioEventDelegate != null)
        {
            tmRtcAudioEventDelegate = null;
        }
        TrtcAudioManager.getINSTANCE().setChatAudioListener(null);
        super.onDestroy();
    }

    private void initListener() {
        // The receiver is registered for connectivity changes with this activity as its callback,
        // and onDestroy unregisters it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver = new RtcNetWorkBroadcastReceiver(this);
        registerReceiver(receiver, intentFilter);
        mHandsfreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button's selected state mirrors the route: selected means speaker and
                // unselected means earpiece.
                boolean enable = !mHandsfreeBtn.isSelected();
                enableHandfree(enable);
                mHandsfreeBtn.setSelected(enable);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        audio_btn_hang_up_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tm_tip.setVisibility(View.VISIBLE);
                tm_tip.setText(getString(R.string.calling_hang_up));
                // Each end-call button shows its tip, waits 1.5 s, clears the manager's chat
                // listener before telling the delegate, and finishes even when there is no
                // delegate.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (tmRtcAudioEventDelegate != null)
                        {
                            TrtcAudioManager.getINSTANCE().setChatAudioListener(null);
                            // Passes the target user and the elapsed seconds, which stay 0 if the
                            // calling view never started the counter.
                            tmRtcAudioEventDelegate.onHandUp(mUserId, mTimeCount);
                        }
                        finish();
                    }
                },1500);

                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        audio_btn_hang_up_wait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tm_tip.setVisibility(View.VISIBLE);
                // Refuse path for the callee's incoming-call view; the delegate hears onRefuse.
                tm_tip.setText(getString(R.string.calling_refuse));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (tmRtcAudioEventDelegate != null)
                        {
                            TrtcAudioManager.getINSTANCE().setChatAudioListener(null);
                            tmRtcAudioEventDelegate.onRefuse();
                        }
                        finish();
                    }
                },1500);

                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        audio_wait_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tm_tip.setVisibility(View.VISIBLE);
                // Cancel path for the caller while still ringing out; the delegate hears onCancel.
                tm_tip.setText(getString(R.string.calling_cancel));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (tmRtcAudioEventDelegate != null)
                        {
                            TrtcAudioManager.getINSTANCE().setChatAudioListener(null);
                            tmRtcAudioEventDelegate.onCancel();
                        }
                        finish();
                    }
                },1500);

                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        audio_btn_answer_wait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tm_tip.setVisibility(View.GONE);
                // Answering stops the ringing service and enters the room. showCallingView starts
                // the counter at once, but audio_status stays AUDIO_CALLING until
                // onRemoteUserEnterRoom.
                stopMusicService();
                enterTRTCRoom();
                showCallingView();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        // A tap on tm_line1 moves the call into the floating window, the same as the back key.
        findViewById(R.id.tm_line1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startVideoService();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();

        // The launch extras must hold a TMAudioParam whose room id parses as a decimal int;
        // otherwise parseInt throws NumberFormatException and creation fails.
        TMAudioParam tmAudioParam = (TMAudioParam) bundle.get(Contants.EXTRA_AUDIO_PARAM);
        mRoomId = Integer.parseInt(tmAudioParam.getRoomId());
        mUserId = tmAudioParam.getTargetUserId();
        selfUserId = tmAudioParam.getSelfUserId();
        mRtcToken = tmAudioParam.getRtcToken();
        rtcAppId = tmAudioParam.getRtcAppId();
        mName = tmAudioParam.getName();
        mAvatorUrl = tmAudioParam.getAvatarUrl();
        isAnswer = tmAudioParam.isAnswer();

        // 初始化 SDK
        mTRTCCloud = TRTCCloud.sharedInstance(this);
        TrtcAudioManager.getINSTANCE().setChatAudioListener(mChatAudioListener);
        // Handsfree starts unselected, which matches the earpiece route that enterTRTCRoom sets.
        mHandsfreeBtn.setActivated(true);
        mHandsfreeBtn.setSelected(false);

        // 初始化计时器
        mTimeHandlerThread = new HandlerThread("time-count-thread");
        mTimeHandlerThread.start();
        mTimeHandler = new Handler(mTimeHandlerThread.getLooper());
    }

    private void initView() {


        tm_back_iv = findViewById(R.id.tm_back_iv);
        tm_tip = findViewById(R.id.tm_tip);
        tm_avator_iv = findViewById(R.id.tm_avator_iv);
        tm_name = findViewById(R.id.tm_name);

        show_call_view = findViewById(R.id.show_call_view);
        audio_btn_hang_up_call = findViewById(R.id.tm_btn_hang_up_call);
        mHandsfreeBtn = findViewById(R.id.tm_btn_handsfree);
        tv_hang_up_call = findViewById(R.id.tm_tv_hang_up_call);

        audio_wait_answer = findViewById(R.id.audio_wait_lin_answer);
        audio_btn_hang_up_wait =  findViewById(R.id.tm_audio_btn_hang_up_wait);
        audio_btn_answer_wait =  findViewById(R.id.tm_audio_btn_answer_wait);

        wait_call_view = findViewById(R.id.audio_wait_lin_call);
        audio_wait_cancel = findViewById(R.id.audio_wait_cancel);

        mTextTime = findViewById(R.id.tm_tv_time);
    }


    private void enterTRTCRoom() {
        // Asks the SDK for volume reports every 800 ms; onUserVoiceVolume below does nothing with
        // them.
        mTRTCCloud.enableAudioVolumeEvaluation(800);
        // The listener is set before enterRoom, so onEnterRoom and any error from this entry are
        // delivered to it.
        mTRTCCloud.setListener(mChatRoomTRTCListener);
        mTRTCCloud.startLocalAudio();
        mTRTCCloud.muteAllRemoteAudio(false);
        enableHandfree(false);

        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
        params.userSig = mRtcToken;
        params.roomId = mRoomId;
        params.sdkAppId = rtcAppId;
        params.userId = selfUserId;
        // Uses the values read in initData; setToken affects the room only if it is called before
        // this point. The audio-call scene is requested.
        mTRTCCloud.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_AUDIOCALL);
    }

    private void exitRoom() {
        mTRTCCloud.exitRoom();
    }

    /**
     * true routes to the speaker and false routes to the earpiece.
     */
    public void enableHandfree(boolean handfree) {
        mTRTCCloud.setAudioRoute(handfree ? TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER : TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE);
    }

    /**
     * Disabling mutes all remote audio and stops the local microphone; enabling reverses both.
     */
    public void enableAudio(boolean enable) {
        mTRTCCloud.muteAllRemoteAudio(!enable);
        if (enable){
            mTRTCCloud.startLocalAudio();
        }else {
            mTRTCCloud.stopLocalAudio();
        }
    }

    public void setToken(String token)
    {
        mRtcToken = token;
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    private void startVideoService() {

        // While the overlay permission screen is pending, this returns early. Without the
        // permission it opens settings with request code 1002, which onActivityResult matches;
        // with the permission it shows the window at once.
        if (isRequsetPermisssion)
            return;

        if (!RtcPermissionUtils.checkFloatPermission(this)) {
            isRequsetPermisssion = true;
            requestFloatPermission(this,1002);
            return;
        }
        showFloatingView();

    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to this screen removes the floating window through a local broadcast.
        dismissFloatingView();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void dismissFloatingView() {
        Intent intent = new Intent(Contants.ACTION_DISMISS_FLOATING);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void showFloatingView() {
        // Sends the task to the background, then starts the service with a snapshot of peer id,
        // avatar, current seconds, status and role.
        moveTaskToBack(true);
        Intent intent = new Intent(this, VoiceFloatingService.class);
        intent.putExtra(Contants.EXTRA_USERID, mUserId);
        intent.putExtra(Contants.EXTRA_USERID_AVATOR, mAvatorUrl);
        intent.putExtra(Contants.EXTRA_TIME_COUNT, mTimeCount);
        intent.putExtra(Contants.EXTRA_AUDIO_STATUS, audio_status);
        intent.putExtra(Contants.EXTRA_ANSWER, isAnswer);
        startService(intent);
    }


    public static void startCallSomeone(Context context, TMAudioParam tmAudioParam)
    {
        Intent intent = new Intent(context, TMTRTCAudioCallActivity.class);
        intent.putExtra(Contants.EXTRA_AUDIO_PARAM, tmAudioParam);
        // NEW_TASK lets callers start the screen from a non-Activity context, such as a service or
        // the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void processFriendInfo() {
        tm_name.setText(mName);
        // The same avatar URL feeds both the round head image and the background image.
        Utils.loadFriendHeadImg(this, mAvatorUrl, tm_avator_iv);
        ImageView backgroundView = findViewById(R.id.audio_bg);
        Utils.loadBgImage(this, mAvatorUrl, backgroundView);
    }

    private void showTimeCount() {
        // A counter that is already running is left alone. Otherwise it resets to 0 and ticks
        // every 1000 ms: each tick increments the count, updates the text on the UI thread,
        // broadcasts to the floating window and reschedules itself.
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
                    // Self-rescheduling keeps the chain alive; removing the callback in
                    // stopTimeCount breaks it.
                    mTimeHandler.postDelayed(mTimeRunnable, 1000);
                }
            };
        }

        mTimeHandler.postDelayed(mTimeRunnable, 1000);
    }

    private void sendUpdateVoiceFloat(int timeCount)
    {
        // Broadcasts only while the floating service is running, and checks this on every tick.
        if (ActivityUtil.isServiceRunning("com.tencent.liteav.demo.trtc.tm.call.service.VoiceFloatingService",this)) {
            Intent intent = new Intent(Contants.ACTION_UPDATE_TIME_FLOATING);
            intent.putExtra(Contants.EXTRA_TIME_COUNT, timeCount);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    private void stopTimeCount() {
        mTimeHandler.removeCallbacks(mTimeRunnable);
        // Setting the runnable to null lets a later showTimeCount start again from zero.
        mTimeRunnable = null;
    }

    public void showInvitingView()
    {
        processFriendInfo();
        show_call_view.setVisibility(View.GONE);
        audio_wait_answer.setVisibility(View.GONE);
        wait_call_view.setVisibility(View.VISIBLE);

        tm_tip.setText(getString(R.string.calling_call));
        tv_hang_up_call.setText(getString(R.string.calling_handerup_cancel));
    }

    public void showWaitingResponseView()
    {
        processFriendInfo();
        show_call_view.setVisibility(View.GONE);
        wait_call_view.setVisibility(View.GONE);

        audio_wait_answer.setVisibility(View.VISIBLE);
        tm_tip.setText(getString(R.string.calling_invite_audio_call));
    }


    private String getShowTime(int count) {
        // Splits seconds into minutes and remainder; for example, 125 passes 2 and 5 to the format
        // resource.
        return getString(R.string.calling_called_time_format, count / 60, count % 60);
    }

    public void showCallingView()
    {

        // A second call, from answering and then from remote entry, keeps the running counter
        // because showTimeCount returns early.
        showTimeCount();
        show_call_view.setVisibility(View.VISIBLE);
        wait_call_view.setVisibility(View.GONE);
        audio_wait_answer.setVisibility(View.GONE);
        tv_hang_up_call.setText(getString(R.string.calling_handerup));
    }


    /**
     * SDK callbacks for the room. The delegate is null-checked each time, because the manager may
     * not supply one.
     */
    private TRTCCloudListener mChatRoomTRTCListener = new TRTCCloudListener() {

        @Override
        public void onEnterRoom(long result) {
            if (tmRtcAudioEventDelegate != null)
                tmRtcAudioEventDelegate.onEnterRoom();
        }

        @Override
        public void onError(int errorCode, String errMsg, Bundle extraInfo) {
            if (tmRtcAudioEventDelegate != null)
                tmRtcAudioEventDelegate.onError();
            // Any SDK error ends the screen 1 s later, after the delegate is told.
            onDelayFinishActivity();
        }

        @Override
        public void onRemoteUserEnterRoom(String userId) {
            tm_tip.setVisibility(View.GONE);
            if (tmRtcAudioEventDelegate != null)
                tmRtcAudioEventDelegate.onRemoteUserEnterRoom(userId);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopMusicService();
                    showCallingView();
                    // Switching to AUDIO_COMMUNICATE here turns off the 15-second no-answer tip
                    // and the 60-second timeout, which both check this value.
                    audio_status = Contants.AUDIO_COMMUNICATE;
                }
            });
        }

        @Override
        public void onRemoteUserLeaveRoom(String userId, int reason) {
             // Waits 3 s, shows the hung-up tip, reports the elapsed seconds, and then finishes 1
             // s later, about 4 s after the callback.
             new Handler().postDelayed(new Runnable() {
                 @Override
                 public void run() {
                     tm_tip.setVisibility(View.VISIBLE);
                     tm_tip.setText(getString(R.string.calling_hang_up_other));
                     if (tmRtcAudioEventDelegate != null)
                         tmRtcAudioEventDelegate.onRemoteUserLeaveRoom(userId, mTimeCount);
                     onDelayFinishActivity();
                 }
             },3000);
        }

        @Override
        public void onExitRoom(int reason) {
            if (tmRtcAudioEventDelegate != null)
                tmRtcAudioEventDelegate.onExitRoom();
            onDelayFinishActivity();
        }

        @Override
        public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
            
        }


        @Override
        public void onNetworkQuality(TRTCCloudDef.TRTCQuality trtcQuality,
                                     ArrayList<TRTCCloudDef.TRTCQuality> arrayList) {
            super.onNetworkQuality(trtcQuality, arrayList);
            // Only the first remote entry is checked. Any quality at or above TRTC_QUALITY_Down
            // counts as bad, for the remote side and for the local side alike.
            if (arrayList != null && arrayList.size() > 0)
            {
                TRTCCloudDef.TRTCQuality remote = arrayList.get(0);
                if (remote.quality >= TRTCCloudDef.TRTC_QUALITY_Down)
                {
                    if (tmRtcAudioEventDelegate != null)
                        tmRtcAudioEventDelegate.onOtherNetworkBadQuality();
                }
            }
            if (trtcQuality != null &&  trtcQuality.quality >= TRTCCloudDef.TRTC_QUALITY_Down)
            {
                if (tmRtcAudioEventDelegate != null)
                    tmRtcAudioEventDelegate.onSelfNetworkBadQuality();
            }
        }

        @Override
        public void onConnectionLost() {
            isRecoveryNetWork = false;
            // Gives 60 s for onConnectionRecovery to set the flag again; if it is still false
            // then, the screen shows the hung-up tip, finishes and reports onExitRoom.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (!isRecoveryNetWork)
                    {
                        tm_tip.setVisibility(View.VISIBLE);
                        tm_tip.setText(getString(R.string.calling_hang_up));
                        onDelayFinishActivity();
                        if (tmRtcAudioEventDelegate != null)
                            tmRtcAudioEventDelegate.onExitRoom();
                    }
                }
            },60000);

        }

        @Override
        public void onConnectionRecovery() {
            isRecoveryNetWork = true;
        }
    };

    public TMRtcAudioEventDelegate getTmRtcAudioEventDelegate(){
        // May return null when the manager has no delegate; otherwise the delegate gets this
        // activity through onStartActivity.
        tmRtcAudioEventDelegate = TrtcAudioManager.getINSTANCE()
                .getTmRtcAudioEventDelegate();
        if (tmRtcAudioEventDelegate != null)
            tmRtcAudioEventDelegate.onStartActivity(this);

        return tmRtcAudioEventDelegate;
    }


    private void startMusicService() {

        // Starts PlayingMusicServices for the ringing phase; stopMusicService stops it on answer,
        // on remote entry and in onDestroy.
        Intent intent = new Intent(TMTRTCAudioCallActivity.this, PlayingMusicServices.class);
        startService(intent);

    }

    private void stopMusicService() {
        Intent intent = new Intent(TMTRTCAudioCallActivity.this, PlayingMusicServices.class);
        stopService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to the overlay request sent with code 1002 from startVideoService.
        if (requestCode != 1002)
            return ;
        isRequsetPermisssion = false;
        // Rechecks the overlay permission 500 ms later on the main looper: if granted it shows the
        // floating window, otherwise it shows a toast.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean canDrawOverlays = RtcPermissionUtils.checkFloatPermission(TMTRTCAudioCallActivity.this);

                if (canDrawOverlays)
                    showFloatingView();
                else
                    Toast.makeText(TMTRTCAudioCallActivity.this, "悬浮窗权限申请失败...", Toast.LENGTH_LONG).show();
            }
        }, 500);

    }


    public void requestFloatPermission(Activity activity, int requestCode) {

        // Opens the system overlay-permission settings for this package; the result returns
        // through onActivityResult with the given request code.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, requestCode);

    }

    private void setMsgTip(String string)
    {
        tm_tip.setVisibility(View.VISIBLE);
        tm_tip.setText(string);
    }

    @Override
    public void onNetChange(int netStatus) {
        // -1: 无网络
        if (netStatus == -1) {
            // No network starts a 10-second check. For example, a loss followed by a restore at 6
            // s clears the flag, so no tip appears at 10 s.
            isLostNetWork = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isLostNetWork)
                    {
                        setMsgTip("网络异常");
                        // The warning stays for 2 s and then the tip is hidden.
                        setMsgTipDelayMiss();
                    }

                }
            },10000);

        }else
        {
            isLostNetWork = false;
        }
    }

    private void setMsgTipDelayMiss()
    {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tm_tip.setVisibility(View.GONE);
            }
        },2000);
    }

    public void onHandUpTimeOut()
    {
        // Main-thread timeout at 60 s. If no remote user entered by then, the text depends on the
        // role: the caller sees a cancel message and the callee a remote-hung-up message. In both
        // cases the delegate hears onCancel and the screen closes 1 s later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (audio_status == Contants.AUDIO_CALLING)
                {
                    if (!isAnswer)
                        setMsgTip("通话已取消");
                    else
                        setMsgTip("对方已挂断，通话结束");

                    if (tmRtcAudioEventDelegate != null)
                        tmRtcAudioEventDelegate.onCancel();
                    onDelayFinishActivity();
                }
            }
        },60000);
    }

    public void onPermissoinErrorFinish()
    {
        // Posted to the main loop instead of run inline. It acts only for a callee still in
        // AUDIO_CALLING: it shows the cancel tip, reports onCancel and finishes.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (isAnswer && audio_status == Contants.AUDIO_CALLING)
                {
                    tm_tip.setVisibility(View.VISIBLE);
                    tm_tip.setText(getString(R.string.calling_cancel));
                    if (tmRtcAudioEventDelegate != null)
                        tmRtcAudioEventDelegate.onCancel();
                    onDelayFinishActivity();
                }
            }
        });

    }

    public void onDelayFinishActivity()
    {

        // The 1 s delay keeps the last tip visible before the screen closes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        },1000);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back moves the call into the floating view and is consumed here. Other keys go to
        // super for default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startVideoService();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void checkAudioPermission() {
        // Only the callee path checks the microphone here. Below API 23 a missing grant goes
        // straight to the rationale and the finish; from 23 on a runtime request with code 101 is
        // made.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT < 23) {
                showPermissionRationale(Manifest.permission.RECORD_AUDIO, 101);
            } else {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 101);
            }
        }
    }

    public void showPermissionRationale(String permission, final int type) {
        // Only type 101 does anything: it shows a microphone toast and ends a callee screen that
        // is still ringing.
        switch (type) {
            case 101:
                Toast.makeText(this,"请检查麦克风权限",Toast.LENGTH_LONG).show();
                onPermissoinErrorFinish();
                break;
        }
    }

    /**
     * 权限申请回调
     *
     * @param requestCode  请求ID
     * @param permissions  权限请求array
     * @param grantResults 结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only the first result is checked. An empty array, as from an interrupted request, and a
        // grant both leave the screen waiting.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (101 == requestCode) { //请求允许录音
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) { // 禁止
                showPermissionRationale(Manifest.permission.RECORD_AUDIO, 101);
            }
        }

    }
}
