/*
 * Names the official message type codes 0 to 4, from plain text to JSON text, and parse turns any
 * int into one of them.
 */
package com.zennoza.tm.tminner.android.pojo.message;

/**
 * 公众号消息类型
 */
public enum OfficialMsgTypeEnum {
    OFFICIAL_MSG_TEXT(0),
    OFFICIAL_MSG_LINK(1),
    OFFICIAL_MSG_MEDIA(2),
    OFFICIAL_MSG_MEDIA_LINK(3),
    OFFICIAL_MSG_JSON_TEXT(4);

    private final Integer value;

    OfficialMsgTypeEnum(Integer value) {
        this.value = value;
    }

    public Integer value() {
        return value;
    }

    /**
     * 未知的取值按 OFFICIAL_MSG_TEXT 处理
     */
    public static OfficialMsgTypeEnum parse(int value) {
        for (OfficialMsgTypeEnum type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        // E.g. parse(3) gives OFFICIAL_MSG_MEDIA_LINK, while parse(9) or parse(-1) lands here.
        return OFFICIAL_MSG_TEXT;
    }
}
