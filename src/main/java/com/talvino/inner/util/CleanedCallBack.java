/*
 * Single-method callback, called once a cache cleanup has finished.
 */
package com.talvino.inner.util;

/**
 * 清理缓存完成后的回调
 */
public interface CleanedCallBack {
    void cleanUp();
}
