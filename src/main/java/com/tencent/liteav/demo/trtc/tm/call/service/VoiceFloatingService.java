package com.tencent.liteav.demo.trtc.tm.call.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.liteav.demo.trtc.R;
import com.tencent.liteav.demo.trtc.tm.call.audiocall.TMTRTCAudioCallActivity;
import com.tencent.liteav.demo.trtc.utils.Contants;
import com.tencent.liteav.demo.trtc.utils.RtcPermissionUtils;
import com.tencent.liteav.demo.trtc.widget.videolayout.Utils;

/**
 * 语音通话悬浮窗：显示对方头像与通话时长（未接通时显示呼叫提示），点击回到通话界面。
 * 由通话界面启动，之后经本地广播显示、隐藏、更新时长
 */
public class VoiceFloatingService extends Service {
    private WindowManager mWindowManager;
    private LinearLayout mFloatView;
    private ImageView mAvatarIv;
    private TextView mTimeTv;
    private boolean isShowing = false;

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
                // 有时长即已接通
                mAudioStatus = Contants.AUDIO_COMMUNICATE;
                mTimeCount = intent.getIntExtra(Contants.EXTRA_TIME_COUNT, mTimeCount);
                updateText();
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
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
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
            mFloatView = new LinearLayout(this);
            mFloatView.setOrientation(LinearLayout.VERTICAL);
            mFloatView.setGravity(Gravity.CENTER);
            mFloatView.setBackgroundColor(Color.parseColor("#FF37474F"));
            int size = Utils.dip2px(this, 48);
            mAvatarIv = new ImageView(this);
            mFloatView.addView(mAvatarIv, new LinearLayout.LayoutParams(size, size));
            mTimeTv = new TextView(this);
            mTimeTv.setTextColor(Color.WHITE);
            mFloatView.addView(mTimeTv);
            mFloatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    backToCall();
                }
            });
        }
        Utils.loadFriendHeadImg(this, mAvatarUrl, mAvatarIv);
        updateText();
        mWindowManager.addView(mFloatView, floatParams(this));
        isShowing = true;
    }

    private void updateText() {
        if (mTimeTv == null) {
            return;
        }
        if (mAudioStatus == Contants.AUDIO_COMMUNICATE) {
            mTimeTv.setText(getString(R.string.calling_called_time_format, mTimeCount / 60, mTimeCount % 60));
        } else {
            mTimeTv.setText(getString(isAnswer ? R.string.calling_invite_audio_call : R.string.calling_call));
        }
    }

    private void dismissFloatingWindow() {
        if (isShowing) {
            mWindowManager.removeView(mFloatView);
            isShowing = false;
        }
    }

    /**
     * 通话界面为 singleTask，已有的界面回到前台
     */
    private void backToCall() {
        dismissFloatingWindow();
        Intent intent = new Intent(this, TMTRTCAudioCallActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 悬浮窗位置：右上角
     */
    static WindowManager.LayoutParams floatParams(Context context) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.TOP | Gravity.END;
        params.width = Utils.dip2px(context, 90);
        params.height = Utils.dip2px(context, 120);
        params.y = Utils.dip2px(context, 80);
        return params;
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        dismissFloatingWindow();
        super.onDestroy();
    }
}
