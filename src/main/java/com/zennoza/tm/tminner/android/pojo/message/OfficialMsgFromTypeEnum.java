/*
 * Names the source codes 0, 2 and 3 of official messages; parse maps any int to one of them.
 */
package com.zennoza.tm.tminner.android.pojo.message;

/**
 * 公众号消息来源, 取值即消息列表所读: 0、1 为推送 (服务端下发的消息按其 fromType 存储), 2 为公众号的回复, 3 为自己发的消息
 */
public enum OfficialMsgFromTypeEnum {
    MSG_FROM_PUSH(0),
    MSG_FROM_MENU_CLICK(2),
    MSG_FROM_CLI_MSG(3);

    private final Integer value;

    OfficialMsgFromTypeEnum(Integer value) {
        this.value = value;
    }

    public Integer value() {
        return value;
    }

    /**
     * 未知的取值按推送处理
     */
    public static OfficialMsgFromTypeEnum parse(int value) {
        for (OfficialMsgFromTypeEnum type : values()) {
            // type.value is an Integer but value is an int, so == compares numbers; parse(1) finds
            // no match and returns MSG_FROM_PUSH.
            if (type.value == value) {
                return type;
            }
        }
        return MSG_FROM_PUSH;
    }
}
