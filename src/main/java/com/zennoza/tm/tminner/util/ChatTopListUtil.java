/*
 * Removes a conversation's target id from the pinned-conversation cache held by MTDtManager.
 */
package com.zennoza.tm.tminner.util;

import com.zennoza.tm.tminner.sdkstorage.MTDtManager;

/**
 * 会话置顶
 */
public class ChatTopListUtil {

    /**
     * 从置顶缓存中删除该会话
     */
    public static void removeChatTop(String targetId) {
        MTDtManager.getDefault().getTopListMapCache().remove(targetId);
    }
}
