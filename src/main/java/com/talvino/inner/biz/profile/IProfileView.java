/*
 * Callbacks a profile presenter uses to redraw account details, open the camera or editor, show
 * toasts and toggle progress.
 */
package com.talvino.inner.biz.profile;

import com.talvino.inner.biz.IMvpView;

import greendao.gen.Account;

/**
 * Profile UI 层面的操作
 */

public interface IProfileView extends IMvpView {
    void refresh(Account account);

    void showEdit();

    void openCamera();

    void showToast(String msg);

    void showProgress();

    void hideProgress();
}
