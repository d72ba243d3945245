package com.talvino.tm_mid_transform_lib.util;

/**
 * description:mid层Handler传递的what
 */

public class MidHandlerMsg {
    //好友组好友整体
    public static final int MID_WHAT_DATA_FRIEND_DIVIDE = 101;
    //群组 群组整体
    public static final int MID_WHAT_DATA_GROUP_DIVIDE = 102;
    //会话列表 会话整体
    public static final int MID_WHAT_DATA_ALL_CONVERSATION = 103;
    //公众号  公众号列表
    public static final int MID_WHAT_DATA_OFFICIAL_ACCOUNTS = 104;
    //待办账号
    public static final int MID_WHAT_DATA_PENDING_ACCOUNTS = 105;
}
