package com.tencent.liteav.demo.trtc.tm.call.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.liteav.demo.trtc.R;
import com.tencent.liteav.demo.trtc.sdkadapter.remoteuser.TRTCRemoteUserManager;
import com.tencent.liteav.demo.trtc.tm.call.videocall.TMTRTCVideoCallActivity;
import com.tencent.liteav.demo.trtc.tm.call.videocall.TrtcVideoManager;
import com.tencent.liteav.demo.trtc.utils.Contants;
import com.tencent.liteav.demo.trtc.utils.RtcPermissionUtils;
import com.tencent.liteav.demo.trtc.widget.videolayout.Utils;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloudDef;

import android.view.WindowManager;

/**
 * 视频通话悬浮窗：接通后显示对方画面与通话时长，未接通时显示对方头像与呼叫提示；点击回到通话界面。
 * 由通话界面启动（界面已停止渲染对方画面），之后经本地广播显示、隐藏、更新时长与画面
 */
public class VideoFloatingService extends Service {
    private WindowManager mWindowManager;
    private FrameLayout mFloatView;
    private TXCloudVideoView mVideoView;
    private ImageView mAvatarIv;
    private TextView mTimeTv;
    private boolean isShowing = false;

    private String mUserId;
    private String mAvatarUrl;
    private int mTimeCount;
    private int mAudioStatus = Contants.AUDIO_CALLING;
    private boolean isAnswer;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Contants.ACTION_SHOW_FLOATING.equals(action)) {
                showFloatingWindow();
            } else if (Contants.ACTION_DISMISS_FLOATING.equals(action)) {
                dismissFloatingWindow();
            } else if (Contants.ACTION_UPDATE_TIME_FLOATING.equals(action)) {
                mTimeCount = intent.getIntExtra(Contants.EXTRA_TIME_COUNT, mTimeCount);
                if (isShowing && mAudioStatus == Contants.AUDIO_COMMUNICATE) {
                    mTimeTv.setText(getString(R.string.calling_called_time_format, mTimeCount / 60, mTimeCount % 60));
                }
            } else if (Contants.ACTION_UPDATE_VIEW_FLOATING.equals(action)) {
                // 悬浮期间对方进入了房间：改为显示对方画面
                mAudioStatus = Contants.AUDIO_COMMUNICATE;
                mTimeCount = intent.getIntExtra(Contants.EXTRA_TIME_COUNT, mTimeCount);
                updateView();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Contants.ACTION_SHOW_FLOATING);
        filter.addAction(Contants.ACTION_DISMISS_FLOATING);
        filter.addAction(Contants.ACTION_UPDATE_TIME_FLOATING);
        filter.addAction(Contants.ACTION_UPDATE_VIEW_FLOATING);
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            mUserId = intent.getStringExtra(Contants.EXTRA_USERID);
            mAvatarUrl = intent.getStringExtra(Contants.EXTRA_USERID_AVATOR);
            mTimeCount = intent.getIntExtra(Contants.EXTRA_TIME_COUNT, 0);
            mAudioStatus = intent.getIntExtra(Contants.EXTRA_AUDIO_STATUS, Contants.AUDIO_CALLING);
            isAnswer = intent.getBooleanExtra(Contants.EXTRA_ANSWER, false);
        }
        showFloatingWindow();
        return START_NOT_STICKY;
    }

    private void showFloatingWindow() {
        if (isShowing || !RtcPermissionUtils.checkFloatPermission(this)) {
            return;
        }
        if (mFloatView == null) {
            mFloatView = new FrameLayout(this);
            mFloatView.setBackgroundColor(Color.parseColor("#FF37474F"));
            mVideoView = new TXCloudVideoView(this);
            mFloatView.addView(mVideoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            int size = Utils.dip2px(this, 48);
            mAvatarIv = new ImageView(this);
            mFloatView.addView(mAvatarIv, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
            mTimeTv = new TextView(this);
            mTimeTv.setTextColor(Color.WHITE);
            mFloatView.addView(mTimeTv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
            mFloatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    backToCall();
                }
            });
        }
        Utils.loadFriendHeadImg(this, mAvatarUrl, mAvatarIv);
        mWindowManager.addView(mFloatView, VoiceFloatingService.floatParams(this));
        isShowing = true;
        updateView();
    }

    private void updateView() {
        if (!isShowing) {
            return;
        }
        if (mAudioStatus == Contants.AUDIO_COMMUNICATE) {
            mAvatarIv.setVisibility(View.GONE);
            mTimeTv.setText(getString(R.string.calling_called_time_format, mTimeCount / 60, mTimeCount % 60));
            TRTCRemoteUserManager remoteUserManager = TrtcVideoManager.getINSTANCE().getmTRTCRemoteUserManager();
            if (remoteUserManager != null && mUserId != null) {
                remoteUserManager.remoteUserVideoAvailable(mUserId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, mVideoView);
            }
        } else {
            mAvatarIv.setVisibility(View.VISIBLE);
            mTimeTv.setText(getString(isAnswer ? R.string.calling_invite_video_call : R.string.calling_call));
        }
    }

    private void dismissFloatingWindow() {
        if (isShowing) {
            mWindowManager.removeView(mFloatView);
            isShowing = false;
        }
    }

    /**
     * 通话界面为 singleTask，已有的界面回到前台并重新显示对方画面
     */
    private void backToCall() {
        dismissFloatingWindow();
        Intent intent = new Intent(this, TMTRTCVideoCallActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        dismissFloatingWindow();
        super.onDestroy();
    }
}
