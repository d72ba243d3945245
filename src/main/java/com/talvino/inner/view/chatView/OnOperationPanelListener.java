package com.talvino.inner.view.chatView;

import java.util.List;

/**
 *   底部操作面板选择回调
 */
public interface OnOperationPanelListener {

    /** 消息发送到最后一条 */
    void onMsgMoveToLast();

    /** 隐藏软键盘 */
    void onHideSoft();

    /** 打开相机*/
    void onOpenCamera();

    /** 打开相册*/
    void onOpenAlbum();

    /** 发送音频*/
    void onSendAudio(long length, String path);

    /** 发送纯文本信息*/
    void onSendText(List<String> path);

    /** 提示框信息*/
    void onShowDialog(String msg);

    /** 发送多张图片*/
    void sendImags(List<String> imgs);

    /** 发送多个视频*/
    void sendVideos(List<String> videos);

    /** 发送回复文本*/
    void onSendQuoteTextMsg(List<String> path, String quoteContent);

    /** 隐藏底部弹出栏*/
    void dismissPopHelperBg();

    /** 滑动列表到底部*/
    void smoothToBottom();
}
