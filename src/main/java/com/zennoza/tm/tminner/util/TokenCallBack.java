package com.zennoza.tm.tminner.util;

/**
 * 提供token的回调接口
 */

public interface TokenCallBack {

    /**返回token
     * @param token
     */
    void getTokenInfo(String token);
}
