/*
 * Scans each cached conversation and asks the server for details of peers that are not stored
 * locally. Private chats with someone who is not a friend get a user-info request, and groups
 * missing from the local group store get a group-info request. The method always returns null and
 * does no other work with the replies.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.pojo.sdkbean.conversation.AllConversationInfoModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.conversation.ConversationInfoModel;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.android.processor.resp.AbstractMessageProcessor;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;

import greendao.gen.Conversation;

public class ReqStrangerProcessor extends AbstractMessageProcessor {

    private final L logger = new L(this.getClass().getSimpleName());

    @Override
    public Object doRequest(Object message) {

        AllConversationInfoModel allConversation = MTCoreData.getDefault().getAllConversationInfoModel();

        // Before the conversation list is loaded there is nothing to scan, so no request is made.
        if (GeneralUtils.isNull(allConversation) || GeneralUtils.isNull(allConversation.getConversationList())) {
            logger.info("all conversation is null, needn't do fetch stranger");
            return null;
        }

        for (ConversationInfoModel infoModel : allConversation.getConversationList()) {
            Conversation conversation = infoModel.getConversation();
            if (GeneralUtils.isNull(conversation)) {
                continue;
            }

            // 0-私聊人, 1-群
            Integer contactType = conversation.getRecentContactType();
            // Contact type 0 is a private chat and 1 a group; any other value is skipped.
            if (contactType.equals(0)) {
                // 查询数据库是否存储了该人
                boolean isFriendShip =
                    MTDtManager.getDefault().isFriendShip(conversation.getUserId(), conversation.getRecentId());

                // Friends are already stored locally, so only strangers trigger a user-info
                // lookup.
                if (!isFriendShip) {
                    MTCmd.sendProcessor(MTCmd.REQ_USER_INFO).getProcessor().doRequest(conversation.getRecentId());
                }
            } else if (contactType.equals(1)) {
                // 查询数据库是否存储了该群
                if (GeneralUtils.isNull(groupDb().get(conversation.getUserId(), conversation.getRecentId()))) {
                    // 数据库中没有该群信息, 便从服务器查询
                    MTCmd.sendProcessor(MTCmd.REQ_GroupInfo).getProcessor().doRequest(conversation.getRecentId());
                }

            }
        }

        return null;
    }

}
