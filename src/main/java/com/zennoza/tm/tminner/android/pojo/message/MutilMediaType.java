/*
 * Numbers the media kinds 0 to 5; MessageMeta compares these codes, through value(), with the
 * first media entry's code.
 */
package com.zennoza.tm.tminner.android.pojo.message;

/**
 * 多媒体类型 (msgMeta 中的 multiMediaType)
 */
public enum MutilMediaType {
    TEXT(0),
    PIC(1),
    AUDIO_FILE(2),
    VIDEO(3),
    OFFLINE_FILE(4),
    GROUP_SHARED_FILE(5);

    private final int value;

    MutilMediaType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
