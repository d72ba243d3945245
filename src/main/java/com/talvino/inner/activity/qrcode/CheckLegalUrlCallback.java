package com.talvino.inner.activity.qrcode;

/**
 * 扫码登录  检测合法Url回调
 */
public interface CheckLegalUrlCallback {
    //扫码事件合法，进行下一步
    void onCheckSuccess();
    //扫码事件非法，扫码失败
    void onCheckFail();
}
