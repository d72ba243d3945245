/*
 * A call screen starts the service with the peer id, avatar, elapsed time, call status and answer
 * flag, and each start overwrites those fields and shows the window. Local broadcasts registered
 * in onCreate then show or hide the window, and any other registered action goes to the subclass's
 * onUpdate. isShowing keeps window add and remove calls paired. Subclasses supply the view, its
 * refresh, the update handling and the activity to return to.
 */
package com.tencent.liteav.demo.trtc.tm.call.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.liteav.demo.trtc.utils.Contants;
import com.tencent.liteav.demo.trtc.utils.RtcPermissionUtils;
import com.tencent.liteav.demo.trtc.widget.videolayout.Utils;

/**
 * 通话悬浮窗：由通话界面启动（带对方id、头像、时长、通话状态、是否被叫），
 * 之后经本地广播显示、隐藏、更新时长；点击回到通话界面（singleTask，已有的界面回到前台）
 */
public abstract class BaseFloatingService extends Service {
    private WindowManager mWindowManager;
    private View mFloatView;
    /**
     * True only between a successful addView and the matching removeView, which prevents adding
     * the view twice or removing a view that is not attached.
     */
    protected boolean isShowing = false;

    protected String mUserId;
    protected String mAvatarUrl;
    protected int mTimeCount;
    protected int mAudioStatus = Contants.AUDIO_CALLING;
    protected boolean isAnswer;

    /**
     * Show and dismiss are handled here. The time and view update actions registered in onCreate
     * are forwarded to onUpdate.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Contants.ACTION_SHOW_FLOATING.equals(action)) {
                showFloatingWindow();
            } else if (Contants.ACTION_DISMISS_FLOATING.equals(action)) {
                dismissFloatingWindow();
            } else {
                onUpdate(action, intent);
            }
        }
    };

    /** 悬浮窗的内容 */
    protected abstract View createFloatView();

    /** 按当前状态刷新内容 */
    protected abstract void updateView();

    /** 时长等更新广播 */
    protected abstract void onUpdate(String action, Intent intent);

    /** 点击回到的通话界面 */
    protected abstract Class<?> getCallActivity();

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
        // Registered for the lifetime of the service and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Missing extras default to a time of 0, the AUDIO_CALLING status and not answering.
        if (intent != null) {
            mUserId = intent.getStringExtra(Contants.EXTRA_USERID);
            mAvatarUrl = intent.getStringExtra(Contants.EXTRA_USERID_AVATOR);
            mTimeCount = intent.getIntExtra(Contants.EXTRA_TIME_COUNT, 0);
            mAudioStatus = intent.getIntExtra(Contants.EXTRA_AUDIO_STATUS, Contants.AUDIO_CALLING);
            isAnswer = intent.getBooleanExtra(Contants.EXTRA_ANSWER, false);
        }
        showFloatingWindow();
        // START_NOT_STICKY: if the system kills the service, it is not recreated.
        return START_NOT_STICKY;
    }

    private void showFloatingWindow() {
        // Does nothing when already shown or when the overlay permission is missing. The window
        // then stays hidden until a later show request.
        if (isShowing || !RtcPermissionUtils.checkFloatPermission(this)) {
            return;
        }
        // The view is created once and reused across hide and show.
        if (mFloatView == null) {
            mFloatView = createFloatView();
            mFloatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    backToCall();
                }
            });
        }
        mWindowManager.addView(mFloatView, floatParams());
        isShowing = true;
        // Refreshed after attaching, so the view reflects the state received at start or through
        // updates.
        updateView();
    }

    private void dismissFloatingWindow() {
        if (isShowing) {
            mWindowManager.removeView(mFloatView);
            isShowing = false;
        }
    }

    private void backToCall() {
        // Hides the window first, so it is not left on screen above the call activity.
        dismissFloatingWindow();
        Intent intent = new Intent(this, getCallActivity());
        // Starting an activity from a Service context requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 悬浮窗位置：右上角
     */
    private WindowManager.LayoutParams floatParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // API 26 and later require TYPE_APPLICATION_OVERLAY. Older versions use TYPE_PHONE.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input stays with the app underneath.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.TOP | Gravity.END;
        // The window is 90 by 120 dp and sits 80 dp below the top edge.
        params.width = Utils.dip2px(this, 90);
        params.height = Utils.dip2px(this, 120);
        params.y = Utils.dip2px(this, 80);
        return params;
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver before detaching the window, so a late broadcast cannot show it
        // again.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        dismissFloatingWindow();
        super.onDestroy();
    }
}
