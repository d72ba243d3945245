/*
 * Saves or clears one chat's draft from a raw map. It then reloads the user's whole draft list
 * from the database into the in-memory store, so the two stay in step. Errors from any step,
 * including bad casts, are logged and swallowed before the base processor runs.
 */
package com.zennoza.tm.tminner.android.processor.local;

import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.greendao.DBHelper;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.zennoza.tm.tminner.utility.NTPTime;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;

import greendao.gen.ChatDraftMsg;

import java.util.Map;

/**
 * 保存草稿: Map{chatType, chatId, draftMsg}. 空草稿删除已有的草稿.
 */
public class LocalSaveDraftMsgProcessor extends AbstractProcessor<Map, Void> {
    private final L logger = new L(getClass().getSimpleName());

    @Override
    public Void doRequest(Map rawData) {
        try {
            String userId = getUserId();
            // The unboxing cast throws if chatType is missing or is not an Integer, and the catch
            // below then skips the whole save.
            int chatType = (Integer) rawData.get("chatType");
            String chatId = (String) rawData.get("chatId");
            String draftMsg = (String) rawData.get("draftMsg");
            // A null or empty draft deletes the stored draft instead of saving blank text, so
            // emptying the input box leaves no draft for that chat.
            if (GeneralUtils.isNullOrEmpty(draftMsg)) {
                DBHelper.getDefault().getChatDraftMsgService().deleteDraftMsgById(userId, chatType, chatId);
            } else {
                ChatDraftMsg msg = new ChatDraftMsg();
                msg.setUserId(userId);
                msg.setChatType(chatType);
                msg.setChatId(chatId);
                msg.setDraftMsg(draftMsg);
                msg.setCreateTime(NTPTime.now());
                DBHelper.getDefault().getChatDraftMsgService().addOrUpdateDraftMsg(userId, msg);
            }
            // Runs after either branch, so the in-memory list is rebuilt from the database rather
            // than patched one entry at a time.
            MTDtManager.getDefault().resetLocalDraftList(DBHelper.getDefault().getChatDraftMsgService().getUserDraftMsgList(userId));
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
        return super.doRequest(rawData);
    }
}
