/*
 * Photo viewer view contract: load photos at a start index, toggle a layout, show a resource
 * message.
 */
package com.talvino.inner.biz.chat;

import com.talvino.inner.biz.IMvpView;
import com.talvino.inner.testben.ShowPhotoBean;

import java.util.List;

public interface IShowPhotoView extends IMvpView {

    void initPhoto(List<ShowPhotoBean> photoData, int index) ;

    void disAppearLinear(boolean flag);

    void showMessage(int resId);
}
