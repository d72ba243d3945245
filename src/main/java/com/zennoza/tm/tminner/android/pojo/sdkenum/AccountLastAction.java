package com.zennoza.tm.tminner.android.pojo.sdkenum;

/**
 * 账号最后的动作: 正常使用 / 已退出
 */
public enum AccountLastAction {
    ACTION_NORMAL(0L),
    ACTION_OUT(1L);

    private final Long value;

    AccountLastAction(Long value) {
        this.value = value;
    }

    public Long value() {
        return value;
    }
}
