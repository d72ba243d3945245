/*
 * Removes a conversation's target id from the pending-conversation cache held by MTDtManager.
 */
package com.zennoza.tm.tminner.util;

import com.zennoza.tm.tminner.sdkstorage.MTDtManager;

/**
 * 待处理会话
 */
public class ConversationPendingUtil {

    /**
     * 从待处理缓存中删除该会话
     */
    public static void removeConversationPending(String targetId) {
        MTDtManager.getDefault().getConversationPending().remove(targetId);
    }
}
