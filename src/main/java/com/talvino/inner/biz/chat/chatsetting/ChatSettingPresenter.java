/*
 * Clears one chat's stored message records for the current user, passing MTCoreData's own user id
 * and the given chat id to clearChatRecord.
 */
package com.talvino.inner.biz.chat.chatsetting;

import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.talvino.inner.biz.BasePresenter;

public class ChatSettingPresenter extends BasePresenter<IChatSettingView> {
    private String chatId;
    private String chatName;

    public ChatSettingPresenter(boolean isFriend) {
        super(isFriend);
    }

    public void clearRecord(String chatId) {

        MTCoreData.getDefault().clearChatRecord(MTCoreData.getDefault().getUserid(), chatId);

    }
}
