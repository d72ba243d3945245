package com.tencent.liteav.demo.trtc.impl;

/**
 * 网络变化回调，status 为 -1 表示无网络
 */
public interface RtcNetworkChangeCallback {

    void onNetChange(int status);
}
