/*
 * Tracks reconnect state: a retry counter and the emitter of the connection attempt in progress,
 * which isOnConnect checks for being present and not disposed.
 */
package com.zennoza.tm.tminner.network;

import io.reactivex.ObservableEmitter;

/**
 * 重连状态: 尝试次数和正在进行的连接.
 */
public class ReconnectHolder {
    private int tryTimes = 0;
    private ObservableEmitter<Integer> emitter;

    public int getTryTimes() {
        return tryTimes;
    }

    public void increaseTryTimes() {
        tryTimes++;
    }

    /**
     * Clears both fields, so isOnConnect returns false until a new emitter is set.
     */
    public void reset() {
        tryTimes = 0;
        emitter = null;
    }

    /**
     * 有未结束的连接时为 true
     */
    public boolean isOnConnect() {
        return emitter != null && !emitter.isDisposed();
    }

    public void setEmitter(ObservableEmitter<Integer> emitter) {
        this.emitter = emitter;
    }
}
