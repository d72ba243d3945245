package com.talvino.inner.biz.main;

import com.talvino.inner.biz.IMvpView;

/**
 * 主界面
 */
public interface IMainView extends IMvpView {

    /**
     * 会话未读总数
     */
    void onUnReadCount(long count);

    void showUpgradeDialog(String msg);

    void showProgressAlert();

    void setDownloadProgress(int progress);

    void hideProgressAlert();

    void reDownloadTip();

    void showMsg(String msg);

    /**
     * 切换到第 index 个 Tab
     */
    void showTabIndex(int index);

    /**
     * 安全手机提示
     */
    void showAlertDialog(String mobilePhone);

    void installAPk(String apk);
}
