/*
 * Message kinds, each paired with the integer code carried for it; value gives the code and parse
 * maps a code back to its kind. Codes are neither contiguous nor declared in order, for example
 * SHORT_VIDEO is 46 but sits before ENTRY_ROOM at 38, so parse scans every constant instead of
 * indexing by position.
 */
package com.zennoza.tm.tminner.android.pojo.message;

/**
 * 消息类型
 */

public enum MTMessageType {
    TEXT(0),
    MULTI_MEDIA(1),
    USER_ADD(2),
    USER_QUIT(3),
    INVITE_USER_JOIN(4),
    AUTO_REPLY(5),
    FRIEND_ADD(6),
    OFFLINE_FILE(7),
    WORK(8),
    NOTICE(9),
    CHAT(10),
    COURSE(11),
    GROUP_TO_PUBLIC(12),
    GROUP_TO_PRIVATE(13),
    GROUP_TRANSFER(14),
    GROUP_SET_ADMIN(15),
    GROUP_CANCEL_ADMIN(16),
    GROUP_STOP(17),
    GROUP_DELETE_USER(18),
    GROUP_EXIT(19),
    GROUP_FILE(20),
    SHAKE(21),
    ONLINE_FILE(22),
    ONLINE_FOLDER(23),
    OFFLINE_FILE_RECV_SUCCESS22(25),
    DEPT_GROUP_WELCOME(33),
    SCHEDULE_MESSAGE(34),
    VIRUS_CHECK_OVERTIME(35),
    RTC_V(36),
    RTC_A(37),
    SHORT_VIDEO(46),
    ENTRY_ROOM(38),//进入音视频聊天室
    LEAVE_ROOM(39),//离开音视频聊天室
    MERGE_FORWARD(45),//合并转发
    SELF_REVOKE_MESSAGE(200),//自撤回消息
    ERROR_META_MESSAGE(404),//该条消息无法正常显示
    REVOKE_MESSAGE(201),//普通消息撤回提示
    EXTEND_MESSAGE(300),//邮件扩展消息
    PRODUCT_MESSAGE(301),//产品卡片消息
    EMAIL_TIP_MESSAGE(302);//邮件扩展提效类型

    int type;

    private MTMessageType(int type) {
        this.type = type;
    }

    public int value() {
        return type;
    }

    public static MTMessageType parse(int type) {
        // Any code with no constant, such as 24 or 999, resolves to TEXT rather than null.
        MTMessageType targetType = MTMessageType.TEXT;
        for (MTMessageType t : values()) {
            if (t.value() == type) {
                targetType = t;
                break;
            }
        }
        return targetType;
    }
}
