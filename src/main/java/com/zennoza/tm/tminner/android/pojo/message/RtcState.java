/*
 * Gives the four ways a call can end fixed codes 0 to 3, read through value().
 */
package com.zennoza.tm.tminner.android.pojo.message;

/**
 * 音视频通话结束状态
 */
public enum RtcState {
    Cancel(0),
    Refuse(1),
    Handup(2),
    Busy(3);

    private final int value;

    RtcState(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
