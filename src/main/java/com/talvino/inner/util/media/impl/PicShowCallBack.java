/*
 * Callback contract that displays a picture into an ImageView from either a network URL or a local
 * path.
 */
package com.talvino.inner.util.media.impl;

import android.widget.ImageView;

/**
 * 描    述：Pic展示回调
 */
public interface PicShowCallBack {
    void showNetPic(String imageUrl, ImageView image_msg);
    void showLocalPic(String localPath, ImageView image_msg);
}
