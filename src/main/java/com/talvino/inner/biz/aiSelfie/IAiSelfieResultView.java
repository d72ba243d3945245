/*
 * Callbacks a view implements for AiSelfieResultPresent: progress, text messages, upload counts
 * and camera launch.
 */
package com.talvino.inner.biz.aiSelfie;

import com.talvino.inner.biz.IMvpView;

public interface IAiSelfieResultView extends IMvpView {

    void showProgress();
    void hideProgress();
    void showMsg(String txt);
    void showUploadFailMsg(int upSuccess,int upFail);

    void openCamera();
}
