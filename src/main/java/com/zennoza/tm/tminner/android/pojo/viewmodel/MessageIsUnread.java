package com.zennoza.tm.tminner.android.pojo.viewmodel;

import com.zennoza.tm.tminner.android.pojo.message.MTMessageType;
import com.zennoza.tm.tminner.mtcore.MTCoreData;

/**
 * 未读计数规则: 自己发的消息和群系统提示不计入未读
 */
public class MessageIsUnread {

    /**
     * @return 1 计入未读, 0 不计入
     */
    public static int isMessageShouldInUnread(String userId, String fromUserId, int msgType) {
        if (userId != null && userId.equals(fromUserId)) {
            return 0;
        }
        switch (MTMessageType.parse(msgType)) {
            case USER_ADD:
            case USER_QUIT:
            case INVITE_USER_JOIN:
            case GROUP_TO_PUBLIC:
            case GROUP_TO_PRIVATE:
            case GROUP_TRANSFER:
            case GROUP_SET_ADMIN:
            case GROUP_CANCEL_ADMIN:
            case GROUP_STOP:
            case GROUP_DELETE_USER:
            case GROUP_EXIT:
            case SELF_REVOKE_MESSAGE:
            case REVOKE_MESSAGE:
                return 0;
            default:
                return 1;
        }
    }

    /**
     * 公众号消息: 当前用户自己发出的不计入未读
     */
    public static int officialCount(String fromUserId) {
        String userId = MTCoreData.getDefault().getUserid();
        return userId != null && userId.equals(fromUserId) ? 0 : 1;
    }
}
