/*
 * Builds one user's tile in code as a RelativeLayout with four children stacked in add order: the
 * video view filling the tile, a placeholder with a head icon and name that covers the video when
 * shown, a 4dp volume bar across the top, and a centred bottom row of three 24dp toggle buttons.
 * Callers drive visibility, volume and placeholder text through setters, while taps flip local
 * flags, swap icons and report the new state to IVideoLayoutListener. With setMoveable(true),
 * touches drag the whole tile by changing its translation.
 */
package com.tencent.liteav.demo.trtc.widget.videolayout;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.liteav.demo.trtc.R;
import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * 一个用户的画面：视频、无视频时的占位（显示用户名）、音量条、底部的静音/关画面/填充按钮；
 * 可设为可拖动
 */
public class TRTCVideoLayout extends RelativeLayout implements View.OnClickListener {
    private TXCloudVideoView mVideoView;
    private LinearLayout mNoVideoLayout;
    private TextView mNoVideoName;
    private ProgressBar mAudioVolumeBar;
    private LinearLayout mBottomController;
    private ImageView mMuteAudioBtn;
    private ImageView mMuteVideoBtn;
    private ImageView mFillBtn;
    /**
     * False by default, so the tile ignores drags until setMoveable(true).
     */
    private boolean mMoveable;
    /**
     * Toggle state lives only in this view: it starts unmuted with fill on and nothing outside can
     * set it, so the icons follow taps made here, not changes made elsewhere.
     */
    private boolean mMuteAudio = false;
    private boolean mMuteVideo = false;
    private boolean mFill = true;
    /**
     * Last raw finger position while dragging, replaced on every move so each step adds only the
     * new distance.
     */
    private float mLastX;
    private float mLastY;
    private IVideoLayoutListener mListener;

    /**
     * The tile passes itself, so one listener can serve many tiles.
     */
    public interface IVideoLayoutListener {
        void onClickMuteAudio(TRTCVideoLayout view, boolean isMute);

        void onClickMuteVideo(TRTCVideoLayout view, boolean isMute);

        void onClickFill(TRTCVideoLayout view, boolean isFill);

        void onClickMuteInSpeakerAudio(TRTCVideoLayout view, boolean isMute);
    }

    public TRTCVideoLayout(Context context) {
        super(context);
        // Added first, so it is drawn beneath every later child.
        mVideoView = new TXCloudVideoView(context);
        addView(mVideoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mNoVideoLayout = new LinearLayout(context);
        mNoVideoLayout.setOrientation(LinearLayout.VERTICAL);
        mNoVideoLayout.setGravity(Gravity.CENTER);
        mNoVideoLayout.setBackgroundColor(Color.parseColor("#FF37474F"));
        ImageView head = new ImageView(context);
        head.setImageResource(R.drawable.tm_rtc_user_head_icon);
        mNoVideoLayout.addView(head);
        mNoVideoName = new TextView(context);
        mNoVideoName.setTextColor(Color.WHITE);
        mNoVideoLayout.addView(mNoVideoName);
        // Hidden until updateNoVideoLayout shows it; added after the video view, it covers the
        // video when visible.
        mNoVideoLayout.setVisibility(GONE);
        addView(mNoVideoLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mAudioVolumeBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Max is 100, so setAudioVolumeProgress works on 0 to 100 and ProgressBar clamps values
        // outside that.
        mAudioVolumeBar.setMax(100);
        mAudioVolumeBar.setVisibility(GONE);
        // Height is 4dp in pixels, e.g. 8px at density 2.0; the width spans the tile.
        LayoutParams barParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(context, 4));
        barParams.addRule(ALIGN_PARENT_TOP);
        addView(mAudioVolumeBar, barParams);

        // Must exist before the addButton calls below, which add into it.
        mBottomController = new LinearLayout(context);
        mBottomController.setOrientation(LinearLayout.HORIZONTAL);
        // Initial icons match the starting flags: unmuted, video on, fill on.
        mMuteAudioBtn = addButton(context, R.drawable.tm_rtc_mic_enable);
        mMuteVideoBtn = addButton(context, R.drawable.tm_rtc_remote_video_enable);
        mFillBtn = addButton(context, R.drawable.trtc_ic_member_show);
        LayoutParams bottomParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomParams.addRule(ALIGN_PARENT_BOTTOM);
        bottomParams.addRule(CENTER_HORIZONTAL);
        addView(mBottomController, bottomParams);
    }

    /**
     * Each button is a 24dp square with a quarter-size margin on the left, right and bottom, e.g.
     * 48px with 12px margins at density 2.0. This view is the click listener, so onClick tells
     * buttons apart by reference.
     */
    private ImageView addButton(Context context, int resId) {
        ImageView button = new ImageView(context);
        button.setImageResource(resId);
        button.setOnClickListener(this);
        int size = Utils.dip2px(context, 24);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.setMargins(size / 4, 0, size / 4, size / 4);
        mBottomController.addView(button, params);
        return button;
    }

    public TXCloudVideoView getVideoView() {
        return mVideoView;
    }

    public void setIVideoLayoutListener(IVideoLayoutListener listener) {
        mListener = listener;
    }

    public void setMoveable(boolean enable) {
        mMoveable = enable;
    }

    public void setBottomControllerVisibility(int visibility) {
        mBottomController.setVisibility(visibility);
    }

    public void setAudioVolumeProgressBarVisibility(int visibility) {
        mAudioVolumeBar.setVisibility(visibility);
    }

    public void setAudioVolumeProgress(int progress) {
        mAudioVolumeBar.setProgress(progress);
    }

    /**
     * 无视频时显示用户名占位
     */
    public void updateNoVideoLayout(String text, int visibility) {
        // The text is set even when hiding, so the last name is ready for the next show.
        mNoVideoName.setText(text);
        mNoVideoLayout.setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        // Each branch flips its flag, picks the icon from the new value and reports it; the first
        // tap on fill reports false since mFill starts true. Without a listener the icon still
        // changes.
        if (v == mMuteAudioBtn) {
            mMuteAudio = !mMuteAudio;
            mMuteAudioBtn.setImageResource(mMuteAudio ? R.drawable.tm_rtc_mic_disable : R.drawable.tm_rtc_mic_enable);
            if (mListener != null) {
                mListener.onClickMuteAudio(this, mMuteAudio);
            }
        } else if (v == mMuteVideoBtn) {
            mMuteVideo = !mMuteVideo;
            mMuteVideoBtn.setImageResource(mMuteVideo ? R.drawable.tm_rtc_remote_video_disable : R.drawable.tm_rtc_remote_video_enable);
            if (mListener != null) {
                mListener.onClickMuteVideo(this, mMuteVideo);
            }
        } else if (v == mFillBtn) {
            mFill = !mFill;
            mFillBtn.setImageResource(mFill ? R.drawable.trtc_ic_member_show : R.drawable.trtc_ic_member_dismiss);
            if (mListener != null) {
                mListener.onClickFill(this, mFill);
            }
        }
    }

    /**
     * 可拖动时随手指移动
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When not movable, the base class handles the touch as usual.
        if (!mMoveable) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            // Returning true on DOWN is what lets the following MOVE events arrive here.
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getRawX();
                mLastY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Raw screen coordinates are used because the view moves under the finger, which
                // would skew view-local ones; e.g. a finger going from raw x 300 to 320 adds 20 to
                // translationX.
                setTranslationX(getTranslationX() + event.getRawX() - mLastX);
                setTranslationY(getTranslationY() + event.getRawY() - mLastY);
                mLastX = event.getRawX();
                mLastY = event.getRawY();
                return true;
            // UP, CANCEL and other actions go to the base class, and the tile stays where the drag
            // left it.
            default:
                return super.onTouchEvent(event);
        }
    }
}
