/*
 * Presenter that registers on the event bus (the true argument) and refreshes the folder list on
 * LOAD_PHOTO_DIRECTORIES_SUCCESS. Any other event, and any event arriving with no view attached,
 * is ignored.
 */
package com.talvino.inner.biz.album;

import com.talvino.inner.bean.event.Event;
import com.talvino.inner.biz.BasePresenter;

/**
 * 相册文件夹列表: 文件夹载入完成(LOAD_PHOTO_DIRECTORIES_SUCCESS)后刷新列表
 */
public class PhotoDirPickerPresenter extends BasePresenter<IDirectoryView> {

    public PhotoDirPickerPresenter() {
        super(true);
    }

    @Override
    public void onEventMainThread(Event event) {
        if (event == Event.LOAD_PHOTO_DIRECTORIES_SUCCESS && mvpView != null) {
            mvpView.refreshDirs();
        }
    }
}
