package com.zennoza.tm.tminner.android.pojo.sdkenum;

/**
 * 退出登录结果
 */
public enum LoginOutType {
    LOGOUT_SUCCESS(0),
    LOGOUT_OUT_TIME(1);

    private final int value;

    LoginOutType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
