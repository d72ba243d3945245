/*
 * View contract with a single callback, which PhotoDirPickerPresenter calls once the folders have
 * loaded.
 */
package com.talvino.inner.biz.album;

import com.talvino.inner.biz.IMvpView;

/**
 * 相册文件夹列表页面
 */
public interface IDirectoryView extends IMvpView {
    void refreshDirs();
}
