package com.talvino.inner.biz.msgsetting;

import com.talvino.inner.biz.IMvpView;

/**
 * View for the three new-message reminder switches stored in shared preferences.
 */
public interface IMsgSettingView extends IMvpView {

    /**
     * 设置是否新消息提醒
     * @param recvNewNotification
     * @param vibrationReminder
     * @param soundReminder
     */
    void setStatus(boolean recvNewNotification, boolean vibrationReminder, boolean soundReminder);

}
