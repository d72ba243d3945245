/*
 * Shows three notification toggles (new-message reminder, vibrate and sound) and passes each tap
 * to MessageSettingPresenter, which receives the new checked state. The new-message toggle gates
 * the other two: when it is off, vibrate and sound are unchecked and disabled, both after a tap in
 * onClick and when stored values arrive through setStatus. initData creates the presenter and
 * attaches this view before asking it to load data, so setStatus has a view to paint.
 */
package com.talvino.inner.activity.main.setting;

import android.content.Context;
import android.view.View;
import android.widget.ToggleButton;

import com.talvino.inner.R;
import com.talvino.inner.activity.base.BaseActivity;
import com.talvino.inner.biz.msgsetting.IMsgSettingView;
import com.talvino.inner.biz.msgsetting.MessageSettingPresenter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class MessageSettingActivity extends BaseActivity<MessageSettingPresenter> implements IMsgSettingView, View.OnClickListener{

    private ToggleButton mNewMsgRemind;
    private ToggleButton mShock;
    private ToggleButton mVoiceRemind;


    @Override
    public String getName() {
        return getString(R.string.message_remind);
    }

    @Override
    public void initViews(Context context, View contentView) {
        mNewMsgRemind = (ToggleButton)findViewById(R.id.new_msg_remind);
        mShock = (ToggleButton)findViewById(R.id.shock_remind);
        mVoiceRemind = (ToggleButton)findViewById(R.id.voice_remind);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_message_setting;
    }


    @Override
    public void initListeners() {
        mNewMsgRemind.setOnClickListener(this);
        mShock.setOnClickListener(this);
        mVoiceRemind.setOnClickListener(this);
    }

    @Override
    public void initData() {
        mHeader.setActionTextTitle(getName());
        mHeader.setActionRightVisible(View.GONE);
        mHeader.setActionLeftVisible(View.VISIBLE);
        mHeader.setActionLeftDrawable(R.drawable.back);
        // The presenter is attached before its initData runs, so any view callbacks made while it
        // loads have a target.
        presenter = new MessageSettingPresenter(false);
        presenter.attachView(this);
        presenter.initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.new_msg_remind:
                // A ToggleButton flips its state before the click listener runs, so isChecked here
                // is already the new value. Turning the master off clears the two sub-switches on
                // screen, but only the master state is sent to the presenter.
                if(!mNewMsgRemind.isChecked()){
                    mShock.setEnabled(false);
                    mVoiceRemind.setEnabled(false);
                    mShock.setChecked(false);
                    mVoiceRemind.setChecked(false);
                }
                else{
                    // Re-enabling does not re-check the sub-switches; they stay off until tapped.
                    mShock.setEnabled(true);
                    mVoiceRemind.setEnabled(true);
                }
                presenter.switchNewMessageRemind(mNewMsgRemind.isChecked());
                break;
            case R.id.shock_remind:
                presenter.switchShockNty(mShock.isChecked()); break;
            case R.id.voice_remind:
                presenter.switchVoiceNty(mVoiceRemind.isChecked()); break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void setStatus(boolean newMsgRemind, boolean shock, boolean voive){
        mNewMsgRemind.setChecked(newMsgRemind);
        if(!newMsgRemind){
            mShock.setChecked(false);
            mShock.setEnabled(false);
            mVoiceRemind.setChecked(false);
            mVoiceRemind.setEnabled(false);
        }
        else{
            mShock.setEnabled(true);
            mVoiceRemind.setEnabled(true);
            mVoiceRemind.setChecked(voive);
            mShock.setChecked(shock);
        }
    }

    @Override
    protected void onDestroy() {super.onDestroy();}
}
