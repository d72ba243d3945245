package com.zennoza.tm.tminner.android.pojo.message;

/**
 * 公众号消息来源, 取值与 Messages.OfficialMsgFromType 一致
 */
public enum OfficialMsgFromTypeEnum {
    MSG_FROM_CLI_MSG(0),
    MSG_FROM_MENU_CLICK(1);

    private final Integer value;

    OfficialMsgFromTypeEnum(Integer value) {
        this.value = value;
    }

    public Integer value() {
        return value;
    }

    /**
     * 未知的取值按 MSG_FROM_CLI_MSG 处理
     */
    public static OfficialMsgFromTypeEnum parse(int value) {
        for (OfficialMsgFromTypeEnum type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return MSG_FROM_CLI_MSG;
    }
}
