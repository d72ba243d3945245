package com.zennoza.tm.tminner.android.pojo.sdkenum;

import com.prirator.tm.open.sdk.messages.protobuf.Messages;

/**
 * 设备类型, 取值与 Messages.Equipment 一致
 */
public enum DeviceType {
    MOBILE_ANDROID(Messages.Equipment.MOBILE_ANDROID.getNumber()),
    MOBILE_IOS(Messages.Equipment.MOBILE_IOS.getNumber());

    private final int value;

    DeviceType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
