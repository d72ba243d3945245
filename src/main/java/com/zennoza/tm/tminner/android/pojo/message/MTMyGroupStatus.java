/*
 * Gives each of the five membership states a fixed int code from 0 to 4, read through value()
 * rather than ordinal().
 */
package com.zennoza.tm.tminner.android.pojo.message;

/**
 * 我在群中的状态, 取值与 Messages.MyGroupStatus 一致
 */
public enum MTMyGroupStatus {
    GROUP_ENABLE(0),
    GROUP_DISABLED(1),
    GROUP_DISABLED_SELF(2),
    GROUP_EXITED(3),
    GROUP_KICKED(4);

    private final int value;

    MTMyGroupStatus(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
