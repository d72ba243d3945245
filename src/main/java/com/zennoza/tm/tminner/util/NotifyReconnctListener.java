/*
 * Callback contract through which the SDK is asked to obtain a fresh token.
 */
package com.zennoza.tm.tminner.util;

public interface NotifyReconnctListener {

    /**
     * 通知sdk重新获取token
     */
    void onNotifySdkToken(TokenCallBack tokenCallback);
}
