/*
 * Callback for network changes, given the new network type as an int.
 */
package com.talvino.inner.impl;

public interface NetworkChangeCallback {

    /**
     * 网络变化回调
     */
    void onNetChange(int netType);
}
