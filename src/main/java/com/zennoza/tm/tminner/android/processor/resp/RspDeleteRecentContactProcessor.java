/*
 * Processes the server's reply to deleting a recent contact. Work is done only when the shared
 * AllConversationInfoModel and its conversation list both exist. First the stored conversation
 * matching the reply's recent id and type is deleted. Then the in-memory list is scanned for the
 * same entry, which is removed from storage and from the list. For that entry the message cache is
 * cleared unless a pending conversation is recorded, the listener is notified, and any saved draft
 * is deleted and the draft list reloaded. The chat-list count event is posted whenever the model
 * exists, whether or not a match was found.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.pojo.sdkbean.conversation.AllConversationInfoModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.conversation.ConversationInfoModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.greendao.DBHelper;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.Conversation;

import java.util.Iterator;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class RspDeleteRecentContactProcessor extends AbstractMessageProcessor {
    private final L logger = new L(getClass().getSimpleName());

    @Override
    public void onMessage(TMProtocol message) throws Throwable {
        try {
            Messages.DeleteRecentContactRsp deleteRecentContactRsp = Messages.DeleteRecentContactRsp.parseFrom(message.getBody());
            printReceived(message.getHead(), deleteRecentContactRsp);
            AllConversationInfoModel allConversationInfoModel = MTCoreData.getDefault().getAllConversationInfoModel();
            if (!GeneralUtils.isNull(allConversationInfoModel) && !GeneralUtils.isNull(allConversationInfoModel.getConversationList())) {
                // The database lookup uses the user, the recent id and the numeric contact type.
                // The stored row is deleted even when the in-memory list has no matching entry.
                Conversation conversation = DBHelper.getDefault().getConversationService().isExitChatContact(getUserId(), deleteRecentContactRsp.getRecentId(),deleteRecentContactRsp.getRecentContactType().getNumber());
                if(GeneralUtils.isNotNull(conversation)){
                    conversationDb().deleteOne(conversation);
                }
                // An explicit Iterator is used so the entry can be removed during the scan through
                // iterator.remove.
                Iterator<ConversationInfoModel> iterator = allConversationInfoModel.getConversationList().iterator();
                while (iterator.hasNext()) {
                    Conversation convers = iterator.next().getConversation();
                    // Both the type and the id must match. The stored numeric type is converted
                    // with valueOf for comparison with the reply's enum, so an entry with the same
                    // id but a different type is kept.
                    if (Messages.RecentContactType.valueOf(convers.getRecentContactType().intValue()).equals(deleteRecentContactRsp.getRecentContactType()) && convers.getRecentId().equals(deleteRecentContactRsp.getRecentId())) {
                        conversationDb().deleteOne(convers);
                        iterator.remove();
                        // The message cache for the id is left alone while the
                        // conversation-pending map holds that id.
                        if (!MTDtManager.getDefault().getConversationPending().containsKey(deleteRecentContactRsp.getRecentId())) {
                            MTDtManager.getDefault().clearMessageCache(deleteRecentContactRsp.getRecentId(), deleteRecentContactRsp.getRecentContactType());
                        }
                        if (iMidBizNotice != null) {
                            iMidBizNotice.onPostAllConversions(allConversationInfoModel);
                        }
                        //如果在草稿表中存储过草稿 要删除
                        if (DBHelper.getDefault().getChatDraftMsgService().getChatDraftMsg(convers.getUserId(),convers.getRecentContactType().intValue(),convers.getRecentId()) != null) {
                            // After the draft row is deleted, the LOCAL_Draft_Msg_LIST processor
                            // is run for the current user so the draft list no longer includes it.
                            DBHelper.getDefault().getChatDraftMsgService().deleteDraftMsgById(convers.getUserId(),convers.getRecentContactType(),convers.getRecentId());
                            //相当于去数据库直接取数据
                            MTCmd.sendProcessor(MTCmd.LOCAL_Draft_Msg_LIST).getProcessor().doRequest(getUserId());
                        }
                        // Only the first matching entry is removed, and the scan stops there.
                        break;
                    }
                }
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_UPDATE_CHATLIST_COUNT)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
    }

    /**
     * Chooses the last-message table by contact type: 1 clears the group table and 0 clears the
     * person table. Any other type does nothing.
     */
    private void deleteLastData(String recentId, int recentContactType) {
        if (recentContactType == 1) {
            lastGroupMessageDb().deleteLastMsgHasGoneConverstation(MTCoreData.getDefault().getUserid(), recentId);
        } else if (recentContactType == 0) {
            lastPersonMessageDb().deleteLastMsgHasGoneConverstation(MTCoreData.getDefault().getUserid(), recentId);
        }

    }
}
