/*
 * Presenter for the new-message notification settings. It keeps the receive, vibration and sound
 * switches in step across the view, NotificationManager, the shared-preference settings and the
 * push service. initData loads the three stored flags and shows them, and each switch method then
 * writes its own flag to NotificationManager and the preferences. The vibration and sound fields
 * are filled only by initData or their switch methods, so initData should run before
 * switchNewMessageRemind redraws the view with them.
 */
package com.talvino.inner.biz.msgsetting;

import com.zennoza.library_push.PushService;
import com.talvino.inner.application.TMApplication;
import com.talvino.inner.biz.BasePresenter;
import com.talvino.inner.bridge.BridgeFactory;
import com.talvino.inner.bridge.cache.sharePref.FTSharedPrefManager;
import com.talvino.inner.bridge.cache.sharePref.sharePrefItem.FTSharedPrefSetting;
import com.talvino.inner.bridge.notification.NotificationManager;

public class MessageSettingPresenter extends BasePresenter<IMsgSettingView> {

    private boolean mNewMsgStatus = false;
    private boolean mShockStatus = false;
    private boolean mVoiceStatus = false;
    private FTSharedPrefSetting ftSharedPrefSetting;
    private NotificationManager mNotificationManager;

    public MessageSettingPresenter(boolean debug) {
        super(debug);
        // The settings object comes from the bridge registered under this shared-preference key;
        // the cast assumes that bridge is an FTSharedPrefManager.
        ftSharedPrefSetting = ((FTSharedPrefManager) BridgeFactory.getBridge("com.talvino.inner.SHARED_PREFERENCE", TMApplication.getContext())).getKDPreferenceSetting();
        mNotificationManager = NotificationManager.getInstance(mAppContext);
    }

    public void initData() {
        mNewMsgStatus = ftSharedPrefSetting.getReceiveNewNotification();
        mShockStatus = ftSharedPrefSetting.getVibrationReminder();
        mVoiceStatus = ftSharedPrefSetting.getSoundReminder();
        resetStatus(mNewMsgStatus, mShockStatus, mVoiceStatus);
    }

    /**
     * 界面重置各开关状态
     * @param recvNewNotification
     * @param vibrationReminder
     * @param soundReminder
     */
    public void resetStatus(boolean recvNewNotification, boolean vibrationReminder, boolean soundReminder) {
        mvpView.setStatus(recvNewNotification, vibrationReminder, soundReminder);
    }

    /**
     * 新消息提醒 开启 or 关闭
     * @param pushFlag
     */
    public void switchNewMessageRemind(boolean pushFlag) {
        // Redraws all three switches, keeping vibration and sound at their last known values so
        // only the first one changes.
        resetStatus(pushFlag, mShockStatus, mVoiceStatus);
        mNotificationManager.setmRecNewNotification(pushFlag);
        ftSharedPrefSetting.setReceiveNewNotification(pushFlag);
        // Push is initialised for the current user id when turned on and paused when turned off.
        if (pushFlag) {
            PushService.INSTANCE.init(TMApplication.getContext(),mUserSession.getUserId());
        } else {
            PushService.INSTANCE.pausePush(TMApplication.getContext(),mUserSession.getUserId());
        }
    }

    /**
     * 新消息声音提醒 开启 or 关闭
     * @param voiceFlag
     */
    public void switchVoiceNty(boolean voiceFlag) {
        // Kept so the next resetStatus from switchNewMessageRemind shows the new sound state; the
        // view itself is not redrawn here.
        mVoiceStatus = voiceFlag;
        mNotificationManager.setmSound(voiceFlag);
        ftSharedPrefSetting.setSoundReminder(voiceFlag);
    }

    /**
     * 新消息震动提醒 开启 or 关闭
     * @param shockFlag
     */
    public void switchShockNty(boolean shockFlag) {
        // Same pattern as switchVoiceNty, for vibration.
        mShockStatus = shockFlag;
        mNotificationManager.setmVibration(shockFlag);
        ftSharedPrefSetting.setVibrationReminder(shockFlag);
    }
}
