/*
 * Loads the user's saved chat drafts from the database and replaces the in-memory draft list in
 * MTDtManager with them.
 */
package com.zennoza.tm.tminner.android.processor.local;

import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.greendao.DBHelper;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;

import greendao.gen.ChatDraftMsg;

import java.util.List;

public class LocalChatDraftMsgProcessor extends AbstractProcessor<String, Void> {
    /**
     * 本地草稿消息进行初始化
     *
     * @param userId 用户id
     */
    @Override
    public Void doRequest(String userId) {
        // Any exception is printed and swallowed. The in-memory draft list is then left as it was,
        // and the base result is still returned.
        try {
            List<ChatDraftMsg> msgList = DBHelper.getDefault().getChatDraftMsgService().getUserDraftMsgList(userId);
            MTDtManager.getDefault().resetLocalDraftList(msgList);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.doRequest(userId);
    }
}
