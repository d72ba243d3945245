/*
 * Builds and refreshes the floating window for a video call from state held in the base class
 * (mAudioStatus, mTimeCount, mUserId, mAvatarUrl, isShowing, isAnswer). createFloatView stacks a
 * full-size video view, a centred 48dp avatar and a bottom-centred time label in one FrameLayout.
 * updateView picks the connected look (avatar hidden, elapsed time, the remote big stream drawn
 * into the window through the remote user manager kept by TrtcVideoManager) or the unconnected
 * look (avatar plus a calling prompt). onUpdate takes time ticks and the action that switches the
 * window to connected.
 */
package com.tencent.liteav.demo.trtc.tm.call.service;

import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.liteav.demo.trtc.R;
import com.tencent.liteav.demo.trtc.sdkadapter.remoteuser.TRTCRemoteUserManager;
import com.tencent.liteav.demo.trtc.tm.call.videocall.TMTRTCVideoCallActivity;
import com.tencent.liteav.demo.trtc.tm.call.videocall.TrtcVideoManager;
import com.tencent.liteav.demo.trtc.utils.Contants;
import com.tencent.liteav.demo.trtc.widget.videolayout.Utils;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloudDef;

/**
 * 视频通话悬浮窗：接通后显示对方画面与通话时长（通话界面进入悬浮前已停止渲染对方画面），
 * 未接通时显示对方头像与呼叫提示
 */
public class VideoFloatingService extends BaseFloatingService {
    private TXCloudVideoView mVideoView;
    private ImageView mAvatarIv;
    private TextView mTimeTv;

    @Override
    protected View createFloatView() {
        FrameLayout floatView = new FrameLayout(this);
        floatView.setBackgroundColor(Color.parseColor("#FF37474F"));
        mVideoView = new TXCloudVideoView(this);
        // Children are added bottom to top, so the avatar and time label draw over the video.
        floatView.addView(mVideoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // 48dp converted to pixels for the screen density, used as both width and height of the
        // avatar.
        int size = Utils.dip2px(this, 48);
        mAvatarIv = new ImageView(this);
        floatView.addView(mAvatarIv, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        mTimeTv = new TextView(this);
        mTimeTv.setTextColor(Color.WHITE);
        floatView.addView(mTimeTv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        return floatView;
    }

    @Override
    protected void updateView() {
        // The avatar loads in both states, but it is visible only before the call connects.
        Utils.loadFriendHeadImg(this, mAvatarUrl, mAvatarIv);
        if (mAudioStatus == Contants.AUDIO_COMMUNICATE) {
            mAvatarIv.setVisibility(View.GONE);
            showTime();
            // The manager is null until the call screen stores one; then no video is drawn, but
            // the time still shows.
            TRTCRemoteUserManager remoteUserManager = TrtcVideoManager.getINSTANCE().getmTRTCRemoteUserManager();
            if (remoteUserManager != null && mUserId != null) {
                // Binds the remote user's big stream to this window's video view.
                remoteUserManager.remoteUserVideoAvailable(mUserId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, mVideoView);
            }
        } else {
            mAvatarIv.setVisibility(View.VISIBLE);
            // isAnswer picks the video-invite prompt; otherwise the generic calling prompt is
            // shown.
            mTimeTv.setText(getString(isAnswer ? R.string.calling_invite_video_call : R.string.calling_call));
        }
    }

    private void showTime() {
        // mTimeCount is in seconds, split into minutes and seconds, e.g. 125 gives 2 and 5.
        mTimeTv.setText(getString(R.string.calling_called_time_format, mTimeCount / 60, mTimeCount % 60));
    }

    @Override
    protected void onUpdate(String action, Intent intent) {
        // Every action may carry a count; when the extra is absent, the current value is kept.
        mTimeCount = intent.getIntExtra(Contants.EXTRA_TIME_COUNT, mTimeCount);
        if (Contants.ACTION_UPDATE_VIEW_FLOATING.equals(action)) {
            // 悬浮期间对方进入了房间：改为显示对方画面
            mAudioStatus = Contants.AUDIO_COMMUNICATE;
            if (isShowing) {
                updateView();
            }
        } else if (isShowing && mAudioStatus == Contants.AUDIO_COMMUNICATE) {
            showTime();
        }
    }

    @Override
    protected Class<?> getCallActivity() {
        return TMTRTCVideoCallActivity.class;
    }
}
