/*
 * View callbacks for an official account's settings screen: notification switch, settings by
 * account id, messages.
 */
package com.talvino.inner.biz.official;

import com.talvino.inner.biz.IMvpView;

public interface IOfficialSettingView extends IMvpView {

    void resetOfficialSetting(boolean recvNewNotification);

    void setOfficialSetting(long officialId);

    void showMsg(String msg);

}
