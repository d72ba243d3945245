/*
 * Lets other code end a video call with a message and show or hide its floating window.
 */
package com.tencent.liteav.demo.trtc.tm.call.videocall;

/**
 * 视频通话界面对外的操作：结束通话（显示提示后关闭）、显示/隐藏悬浮窗
 */
public interface ChatVideoListener {

    void onVideoRoomExit(String msg);

    void onShowFloatView();

    void onHideFloatView();
}
