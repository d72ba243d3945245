package com.tencent.liteav.demo.trtc.tm.call.videocall;

import android.app.Activity;

/**
 * 视频通话的事件回调，与 TMRtcAudioEventDelegate 相同
 */
public interface TMRtcVideoEventDelegate {

    /**
     * 进入房间了
     */
    public void onEnterRoom();

    /**
     * 退出房间
     */
    public void onExitRoom();

    /**
     * 网络连接错误
     */
    public void onConnectionLost(boolean isSupplier);

    /**
     * 自己的网络质量较差
     */
    public void onSelfNetworkBadQuality();

    /**
     * 对方的网络质量较差
     */
    public void onOtherNetworkBadQuality();

    /**
     * 进入Activity
     */
    public void onStartActivity(final Activity activity);

    /**
     * 移除Activity
     */
    public void onRemoveActivity(final Activity activity);

    /**
     * 远程用户进入房间
     */
    public void onRemoteUserEnterRoom(String userId);

    /**
     * 远程用户离开房间
     */
    public void onRemoteUserLeaveRoom(String userId, int leftType);

    /**
     * 通话挂断
     */
    public void onHandUp(String userId, int code);

    /**
     * 通话拒绝
     */
    void onRefuse();

    /**
     * 取消通话
     */
    void onCancel();

    /**
     * 发生错误
     */
    void onError();
}
