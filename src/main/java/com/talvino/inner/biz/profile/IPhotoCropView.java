/*
 * Callbacks a photo-crop presenter uses to drive its screen: progress display, warnings by
 * resource id or text, upload results, and a missing-bitmap notice.
 */
package com.talvino.inner.biz.profile;

import com.talvino.inner.biz.IMvpView;

/**
 * 封装视图层面的方法
 */

public interface IPhotoCropView extends IMvpView {
    void showProgress();

    void hideProgress();

    void alertWarning(int strResId);

    void alertWarning(String str);

    void updateHeadSuccess(String fileUrl);

    void updateHeadFailed(String error);

    void setPrepareUploading(boolean prepareUploading);

    void showUploadFailMsg(int failType, int strResId);

    void bitmapNoFound();
}
