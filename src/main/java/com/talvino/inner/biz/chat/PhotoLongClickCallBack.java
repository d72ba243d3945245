/*
 * Callbacks for a photo long-press and for loading a message's original file.
 */
package com.talvino.inner.biz.chat;

public interface PhotoLongClickCallBack {

    void onPhotoLongClick(int pager,String remark, String serverMsgId,int forwardType,boolean isAudio);

    void onLoadOriFile(String serverMsgId);

}
