/*
 * View contract driven by PhotoActivityPresenter: action bar title, toolbar visibility, commit
 * button state and label, and preview button state.
 */
package com.talvino.inner.biz.album;

import com.talvino.inner.biz.IMvpView;

/**
 * 选取照片页面
 */
public interface IPhotoActivityView extends IMvpView {
    void changeActionBarTitle(String title);

    void setToolBar(boolean visible);

    void setCommitBtStyle(boolean visible, String value);

    void setPreviewBtn(boolean enableBtn, boolean enable);
}
