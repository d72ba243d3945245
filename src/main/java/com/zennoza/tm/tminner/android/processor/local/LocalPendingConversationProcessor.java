/*
 * Loads the user's pending conversations from the local database. When there is at least one, they
 * are handed to MTDtManager.resetConversationPending.
 */
package com.zennoza.tm.tminner.android.processor.local;

import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.greendao.DBHelper;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.prirator.android.lib.capability.log.L;

import greendao.gen.ConversationPending;

import java.util.List;

/**
 * LocalPendingConversationProcessor 本地数据库待发消息
 */
public class LocalPendingConversationProcessor extends AbstractProcessor<String, Void> {

    private final L logger = new L(getClass().getSimpleName());

    @Override
    public Void doRequest(String userId) {
        //本地数据
        List<ConversationPending> cacheConversations = DBHelper.getDefault().getConversationPendingService()
                .getCoversationPending(userId);
        // On a null or empty result, the shared pending list is left untouched and null is
        // returned without calling super.doRequest.
        if (cacheConversations != null && cacheConversations.size() > 0) {

            MTDtManager.getDefault().resetConversationPending(cacheConversations);

            return super.doRequest(userId);
        }

        return null;
    }
}
