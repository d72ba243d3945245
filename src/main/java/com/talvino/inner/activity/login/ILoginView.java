/*
 * Declares what a login screen must offer its presenter: clearing and filling inputs, reporting
 * failures through string resources, dialogs and loading indicators, and upgrade download progress
 * and package installation.
 */
package com.talvino.inner.activity.login;

import android.content.Context;

import com.talvino.inner.biz.IMvpView;

public interface ILoginView extends IMvpView {
    void clearPassword();

    void clearUserName();

    void LoginSuccessSkipToMain();

    void showLoginFailed(int resId);

    void showUpgradeDialog(String strMsg);

    //    显示用户名对应的头像
    void showHeadImg(String photoUrl);

    void setDownloadProgress(int progress);

    void showUnbindMsgAlert();

    void jumpVerificialCodeActivity(String userid);

    void showMsg(String msg);

    void reDownloadTip();

    void showUpdatePassWord(int resId);

    void showKbToInputPwd(Boolean isShow);

    void showProgressAlert();

    void hideProgressAlert();

    void showFailedDialog(int resId);

    void finishActivity();

    void installApk(String apk);

    /**
     * The presenter reads preferences through this context and checks it for null first.
     */
    Context getContext();

    void showLoading(int mLoginLoading);

    void hideLoading();

    void setLoginUserName(String userName);


}
