/*
 * One seat tile in a multi-user room, built entirely in code. It stacks a full-size video view, an
 * audio-only placeholder with a 56dp avatar, and a top bar with a speaker icon, name, host tag,
 * camera-switch button and profile button. The alloc methods choose between video and placeholder.
 * The status methods read name, avatar and mic state from RemoteUserConfigHelper, and
 * updateAllStatus resets the tile when the seat frees. Button clicks update local state first,
 * then notify IVideoLayoutListener when one is set.
 */
package com.tencent.liteav.demo.trtc.tm.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.liteav.demo.trtc.R;
import com.tencent.liteav.demo.trtc.sdkadapter.remoteuser.RemoteUserConfig;
import com.tencent.liteav.demo.trtc.sdkadapter.remoteuser.RemoteUserConfigHelper;
import com.tencent.liteav.demo.trtc.widget.videolayout.Utils;
import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * 房间中一个麦位的画面：视频或（只有音频时）头像占位；顶部栏显示用户名、主持人标记、
 * 说话状态、切换摄像头与用户资料按钮
 */
public class TMRoomVideoLayoutForMic extends RelativeLayout {
    private TXCloudVideoView mVideoView;
    private LinearLayout mAudioLayout;
    private ImageView mAudioHeadIv;
    private LinearLayout mTopController;
    private TextView mNameTv;
    private TextView mHostTv;
    private ImageView mSpeakerIv;
    private ImageView mFrontCameraIv;
    private ImageView mProfileIv;
    private IVideoLayoutListener mListener;
    /**
     * Camera side shown by the switch icon: it starts as front, flips on each click and is
     * overwritten by setmDisFrontCamera.
     */
    private boolean mIsFrontCamera = true;

    public interface IVideoLayoutListener {
        void onClickFrontCameraForRoom(TMRoomVideoLayoutForMic view, boolean isFrontCamera);

        void onClickProfileForRoom(TMRoomVideoLayoutForMic view, boolean isProfile);
    }

    public TMRoomVideoLayoutForMic(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        mVideoView = new TXCloudVideoView(context);
        // Add order sets drawing order: video at the bottom, the placeholder above it, the top bar
        // last so it stays visible over both.
        addView(mVideoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mAudioLayout = new LinearLayout(context);
        mAudioLayout.setGravity(Gravity.CENTER);
        mAudioLayout.setBackgroundColor(Color.parseColor("#FF37474F"));
        mAudioHeadIv = new ImageView(context);
        mAudioHeadIv.setImageResource(R.drawable.tm_rtc_user_head_icon);
        int head = Utils.dip2px(context, 56);
        mAudioLayout.addView(mAudioHeadIv, new LinearLayout.LayoutParams(head, head));
        // Hidden until updataAllocAudioView(true) shows it.
        mAudioLayout.setVisibility(GONE);
        addView(mAudioLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mTopController = new LinearLayout(context);
        mTopController.setOrientation(LinearLayout.HORIZONTAL);
        mTopController.setGravity(Gravity.CENTER_VERTICAL);
        // Bar order left to right: speaker icon, name, host tag, camera button, profile button,
        // following the order of addView calls.
        mSpeakerIv = addIcon(context, R.drawable.tm_rtc_ar_audio_enable);
        mNameTv = new TextView(context);
        mNameTv.setTextColor(Color.WHITE);
        mTopController.addView(mNameTv);
        mHostTv = new TextView(context);
        mHostTv.setTextColor(Color.parseColor("#FFF9A825"));
        mHostTv.setText("主持人");
        mHostTv.setVisibility(GONE);
        mTopController.addView(mHostTv);
        mFrontCameraIv = addIcon(context, R.drawable.trtc_ic_camera_front);
        mFrontCameraIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // State flips before the icon and the listener are updated, so both receive the
                // new side.
                mIsFrontCamera = !mIsFrontCamera;
                setmDisFrontCamera(mIsFrontCamera);
                if (mListener != null) {
                    mListener.onClickFrontCameraForRoom(TMRoomVideoLayoutForMic.this, mIsFrontCamera);
                }
            }
        });
        mProfileIv = addIcon(context, R.drawable.tm_rtc_user_list_unsupport);
        mProfileIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The flag passed is always true.
                    mListener.onClickProfileForRoom(TMRoomVideoLayoutForMic.this, true);
                }
            }
        });
        LayoutParams topParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The top bar spans the width and wraps its height around the 20dp icons.
        topParams.addRule(ALIGN_PARENT_TOP);
        addView(mTopController, topParams);
    }

    private ImageView addIcon(Context context, int resId) {
        ImageView icon = new ImageView(context);
        icon.setImageResource(resId);
        // Icons are 20dp square with a quarter-size margin, e.g. 20 px at density 1 gives 5 px on
        // each side.
        int size = Utils.dip2px(context, 20);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.setMargins(size / 4, size / 4, size / 4, size / 4);
        mTopController.addView(icon, params);
        return icon;
    }

    public TXCloudVideoView getVideoView() {
        return mVideoView;
    }

    public void setIVideoLayoutListener(IVideoLayoutListener listener) {
        mListener = listener;
    }

    /**
     * true：麦位分给了开着视频的用户，显示画面；false：麦位空闲
     */
    public void updataAllocVideoView(boolean alloc) {
        // The tile itself is always made visible; false only hides the video, leaving the black
        // tile background.
        mVideoView.setVisibility(alloc ? VISIBLE : INVISIBLE);
        mAudioLayout.setVisibility(GONE);
        setVisibility(VISIBLE);
    }

    /**
     * true：麦位分给了只有音频的用户，显示头像占位
     */
    public void updataAllocAudioView(boolean alloc) {
        // Video is always hidden here; with false, neither video nor placeholder shows.
        mVideoView.setVisibility(INVISIBLE);
        mAudioLayout.setVisibility(alloc ? VISIBLE : GONE);
        setVisibility(VISIBLE);
    }

    /**
     * 是否显示切换摄像头按钮
     */
    public void setmEnableFrontCamera(boolean enable) {
        mFrontCameraIv.setVisibility(enable ? VISIBLE : GONE);
    }

    /**
     * 本端的麦位显示切换摄像头按钮
     */
    public void setmEnableFrontCamera(String selfUserId, boolean enable) {
        setmEnableFrontCamera(enable);
    }

    /**
     * 前置/后置摄像头的状态
     */
    public void setmDisFrontCamera(boolean isFront) {
        mIsFrontCamera = isFront;
        // State and icon change together, so the next click toggles from this value.
        mFrontCameraIv.setImageResource(isFront ? R.drawable.trtc_ic_camera_front : R.drawable.trtc_ic_camera_back);
    }

    public void setHostView(boolean isHost) {
        mHostTv.setVisibility(isHost ? VISIBLE : GONE);
    }

    public void setTopControllerVisibility(int visibility) {
        mTopController.setVisibility(visibility);
    }

    /**
     * 用户名与头像：取自房间用户资料，没有资料时显示用户id
     */
    public void setProfileInfo(String userId) {
        mNameTv.setText(RemoteUserConfigHelper.getInstance().getRemoteUserName(userId));
        RemoteUserConfig config = RemoteUserConfigHelper.getInstance().getRemoteUser(userId);
        // A missing config or bean passes a null head URL to the image loader.
        String headUrl = config != null && config.getBean() != null ? config.getBean().getHeadUrl() : null;
        Utils.loadFriendHeadImg(getContext(), headUrl, mAudioHeadIv);
    }

    /**
     * 麦克风开关的状态，取自房间用户设置
     */
    public void setAudioAndVideoStatus(String userId) {
        RemoteUserConfig config = RemoteUserConfigHelper.getInstance().getRemoteUser(userId);
        // A user without a config is treated as having the mic on.
        boolean enableAudio = config == null || config.isEnableAudio();
        mSpeakerIv.setImageResource(enableAudio ? R.drawable.tm_rtc_ar_audio_enable : R.drawable.tm_rtc_ar_audio_disable);
    }

    /**
     * 音量大于 20 视为正在说话
     */
    public void updateSpeakerStatus(int volume) {
        // Strictly greater than 20: e.g. 35 shows the speaking icon, 20 shows the enabled icon;
        // either one replaces a mic-off icon set by setAudioAndVideoStatus.
        mSpeakerIv.setImageResource(volume > 20 ? R.drawable.tm_rtc_ar_audio_speaker : R.drawable.tm_rtc_ar_audio_enable);
    }

    /**
     * 麦位空闲后清空显示
     */
    public void updateAllStatus() {
        // Resets name, host tag, speaker icon, avatar and placeholder; the video view and camera
        // button are left as they are.
        mNameTv.setText("");
        mHostTv.setVisibility(GONE);
        mSpeakerIv.setImageResource(R.drawable.tm_rtc_ar_audio_enable);
        mAudioHeadIv.setImageResource(R.drawable.tm_rtc_user_head_icon);
        mAudioLayout.setVisibility(GONE);
    }
}
