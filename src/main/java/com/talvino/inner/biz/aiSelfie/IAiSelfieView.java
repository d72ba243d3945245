/*
 * The same callbacks as IAiSelfieResultView, declared separately for use with AiSelfiePresent.
 */
package com.talvino.inner.biz.aiSelfie;

import com.talvino.inner.biz.IMvpView;

public interface IAiSelfieView extends IMvpView {

    void showProgress();
    void hideProgress();
    void showMsg(String txt);
    void showUploadFailMsg(int upSuccess,int upFail);

    void openCamera();
}
