/*
 * Builds the floating window for a voice call: a centred vertical column holding a 48dp avatar
 * above a white text label. The label stays in step with the call. updateView reloads the avatar
 * and rewrites the text. onUpdate reacts only to the time-update action and treats its arrival as
 * proof that the call is connected. It stores the count and rewrites the text when the window is
 * showing. Before the call connects, the label shows a prompt chosen by isAnswer.
 */
package com.tencent.liteav.demo.trtc.tm.call.service;

import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.liteav.demo.trtc.R;
import com.tencent.liteav.demo.trtc.tm.call.audiocall.TMTRTCAudioCallActivity;
import com.tencent.liteav.demo.trtc.utils.Contants;
import com.tencent.liteav.demo.trtc.widget.videolayout.Utils;

/**
 * 语音通话悬浮窗：对方头像与通话时长，未接通时显示呼叫提示
 */
public class VoiceFloatingService extends BaseFloatingService {
    private ImageView mAvatarIv;
    private TextView mTimeTv;

    @Override
    protected View createFloatView() {
        LinearLayout floatView = new LinearLayout(this);
        floatView.setOrientation(LinearLayout.VERTICAL);
        floatView.setGravity(Gravity.CENTER);
        floatView.setBackgroundColor(Color.parseColor("#FF37474F"));
        int size = Utils.dip2px(this, 48);
        mAvatarIv = new ImageView(this);
        // Avatar is square at 48dp converted to pixels; the label below wraps its text.
        floatView.addView(mAvatarIv, new LinearLayout.LayoutParams(size, size));
        mTimeTv = new TextView(this);
        mTimeTv.setTextColor(Color.WHITE);
        floatView.addView(mTimeTv);
        return floatView;
    }

    @Override
    protected void updateView() {
        Utils.loadFriendHeadImg(this, mAvatarUrl, mAvatarIv);
        updateText();
    }

    private void updateText() {
        if (mAudioStatus == Contants.AUDIO_COMMUNICATE) {
            // Seconds split into minutes and seconds, e.g. 75 gives 1 and 15.
            mTimeTv.setText(getString(R.string.calling_called_time_format, mTimeCount / 60, mTimeCount % 60));
        } else {
            // isAnswer selects the audio-invite prompt; otherwise the generic calling prompt.
            mTimeTv.setText(getString(isAnswer ? R.string.calling_invite_audio_call : R.string.calling_call));
        }
    }

    @Override
    protected void onUpdate(String action, Intent intent) {
        if (Contants.ACTION_UPDATE_TIME_FLOATING.equals(action)) {
            // 有时长即已接通
            mAudioStatus = Contants.AUDIO_COMMUNICATE;
            // When the extra is missing, the previous count is kept.
            mTimeCount = intent.getIntExtra(Contants.EXTRA_TIME_COUNT, mTimeCount);
            // While hidden, only the fields change, and the stored status and count are used the
            // next time updateView runs.
            if (isShowing) {
                updateText();
            }
        }
    }

    @Override
    protected Class<?> getCallActivity() {
        return TMTRTCAudioCallActivity.class;
    }
}
