package com.tencent.liteav.demo.trtc.tm.video_manager;

/**
 * 进入/退出 AR 模式的结果
 */
public interface ArOperateCallBack {

    void onSuccess();

    void onFail();
}
