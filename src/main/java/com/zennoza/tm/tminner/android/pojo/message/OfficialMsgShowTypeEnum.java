/*
 * Has a single display mode, code 0, so parse returns OFFICIAL_MSG_SHOW_MSG for every input,
 * matched or not.
 */
package com.zennoza.tm.tminner.android.pojo.message;

/**
 * 公众号消息显示方式, 取值与 Messages.OfficialMsgShowType 一致
 */
public enum OfficialMsgShowTypeEnum {
    OFFICIAL_MSG_SHOW_MSG(0);

    private final Integer value;

    OfficialMsgShowTypeEnum(Integer value) {
        this.value = value;
    }

    public Integer value() {
        return value;
    }

    /**
     * 未知的取值按 OFFICIAL_MSG_SHOW_MSG 处理
     */
    public static OfficialMsgShowTypeEnum parse(int value) {
        for (OfficialMsgShowTypeEnum type : values()) {
            // Integer against int, so == unboxes and compares numbers, not references.
            if (type.value == value) {
                return type;
            }
        }
        return OFFICIAL_MSG_SHOW_MSG;
    }
}
