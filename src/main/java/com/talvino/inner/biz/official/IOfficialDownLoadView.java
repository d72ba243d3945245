/*
 * Callbacks the download presenter uses to report progress, timeouts, pauses, network problems,
 * success or unsupported files, and to close.
 */
package com.talvino.inner.biz.official;

import com.talvino.inner.biz.IMvpView;

public interface IOfficialDownLoadView extends IMvpView {

    void refreshProcess(int process, String tipTv);

    void timeout();

    void reDowned();

    void noNetWork();

    void downLoadSuccess();

    void downloadPaused();

    void netWorkError();

    void notSupportOpen();

    void cancleReceiver();

    void finish();

}
