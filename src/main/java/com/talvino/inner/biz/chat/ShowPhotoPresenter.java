/*
 * Supplies a photo viewer with its photo list and starting position, and saves a shown photo
 * locally. initData reads the list, the selected photo's path and its message id from a Bundle. It
 * finds the start index with getCurrentIndex and passes the list and index to the view, or shows a
 * message when the list is empty or absent. savePhoto asks GlideUtil to store the photo and
 * reports success or failure through the view inherited from BasePresenter.
 */
package com.talvino.inner.biz.chat;

import android.os.Bundle;

import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.R;
import com.talvino.inner.biz.BasePresenter;
import com.talvino.inner.testben.ShowPhotoBean;
import com.talvino.inner.util.GlideUtil;

import java.util.ArrayList;
import java.util.List;

public class ShowPhotoPresenter extends BasePresenter<IShowPhotoView> {

    public List<ShowPhotoBean> paths = null;
    public int index = 0;
    public String path = "";

    public void initData(Bundle bundle) {
        if (mvpView == null) {
            return;
        }

        // The empty list is replaced by the Bundle's list when a Bundle is given, and that list
        // may be null, which the size check below handles.
        paths = new ArrayList<>();
        if (bundle != null) {
            paths = bundle.getParcelableArrayList("imagePathLists");
            String msgId = bundle.getString("singleImageMsgId");
            if (paths != null && paths.size() > 0) {
                // Any failure while matching, such as a missing "singleImagePath" without a message
                // id, falls back to the first photo.
                try {
                    path = bundle.getString("singleImagePath");
                    index = getCurrentIndex(paths, path, msgId);
                } catch (Exception e) {
                    index = 0;
                }
                mvpView.initPhoto(paths, index);
            } else {
                mvpView.showMessage(R.string.pic_number_is_null);
            }
        }
    }

    /**
     * Matching stops at the first hit in list order, and the result is 0 when nothing matches.
     * Every "_t" is removed from the path first, so "abc_t.jpg" becomes "abc.jpg" and matches an
     * item whose local path or file id contains "abc.jpg". A non-empty msgId switches matching
     * entirely to message ids: an item is chosen when msgId contains its server message id.
     */
    public int getCurrentIndex(List<ShowPhotoBean> paths, String filePath, String msgId) {
        String imgFid = filePath;
        if (imgFid != null && imgFid.contains("_t")) {
            imgFid = imgFid.replace("_t", "");
        }
        for (int i = 0; i < paths.size(); i++) {
            ShowPhotoBean bean = paths.get(i);
            String itemFid = bean.getFileId();
            String itemPathPrefix = bean.getLocalFilePath();
            String itemMsgId = bean.getSeverMsgId();

            if (GeneralUtils.isNotNullOrEmpty(msgId)) {
                if (msgId.contains(itemMsgId)) {
                    return i;
                }
            } else {
                if (GeneralUtils.isNotNullOrEmpty(itemPathPrefix) && itemPathPrefix.contains(imgFid)) {
                    return i;
                }

                if (itemFid.contains(imgFid)) {
                    return i;
                }
            }
        }

        return 0;
    }

    public void savePhoto(String subPath, String fileName, int resId) {
        boolean isSaveSucc = GlideUtil.getInstance().savePhotoToTMFolder(subPath, fileName, resId);
        if (isSaveSucc) {
            mvpView.showMessage(R.string.pic_has_save_to_local);
        } else {
            mvpView.showMessage(R.string.pic_save_fail_and_retry);
        }
    }
}
