/*
 * Removes one entry from the recent-conversation list, choosing the path by the entry's contact
 * type. Draft and add-friend entries are handled only on the device: the matching database row is
 * deleted, the shared AllConversationInfoModel from MTCoreData drops the entry, and iMidBizNotice,
 * when set, receives the updated model. Any other type is sent to the server as a
 * DeleteRecentContactReq, with no local change made here. Exceptions from any branch are logged
 * and swallowed before the call delegates to the base doRequest.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.pojo.sdkbean.conversation.AllConversationInfoModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.greendao.DBHelper;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.util.SDKContants;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.Conversation;

/**
 * 删除会话处理器
 */
public class ReqDeleteRecentContactProcessor extends AbstractProcessor<Conversation, Void> {

    private final L logger = new L(this.getClass().getSimpleName());

    @Override
    public Void doRequest(Conversation conversation) {
        try {
            if (conversation.getRecentContactType() == SDKContants.recentContactType_draftMsg) {
                // The draft row is looked up by user, recentId and draft type; when none exists
                // nothing is deleted or posted, so deleting an absent draft does nothing.
                Conversation cc = DBHelper.getDefault().getConversationService().isExitChatContact(getUserId(),
                        conversation.getRecentId(), SDKContants.recentContactType_draftMsg);
                if (GeneralUtils.isNotNull(cc)) {
                    DBHelper.getDefault().getConversationService().deleteOne(cc);
                    AllConversationInfoModel model = MTCoreData.getDefault().getAllConversationInfoModel();
                    model.deleteConversionModel(conversation.getRecentId(), SDKContants.recentContactType_draftMsg);

                    if (null != iMidBizNotice) {
                        iMidBizNotice.onPostAllConversions(model);
                    }
                }
            } else if (conversation.getRecentContactType() == SDKContants.recentContactType_addFriend) {
                // This lookup takes only the user and the add-friend type, not the recentId, while
                // the model removal below does use the recentId.
                Conversation re = conversationDb().isExitVerilicationContact(getUserId(),
                        SDKContants.recentContactType_addFriend);
                DBHelper.getDefault().getConversationService().deleteOne(re);

                AllConversationInfoModel model = MTCoreData.getDefault().getAllConversationInfoModel();
                model.deleteConversionModel(conversation.getRecentId(), SDKContants.recentContactType_addFriend);

                if (null != iMidBizNotice) {
                    iMidBizNotice.onPostAllConversions(model);
                }
            } else {
                Messages.DeleteRecentContactReq.Builder builder = Messages.DeleteRecentContactReq.newBuilder();
                builder.setRecentId(conversation.getRecentId());
                // The boxed type is mapped to the protobuf enum by number; for a number the enum
                // lacks, valueOf returns null and the builder setter throws, which the catch below
                // logs.
                builder.setRecentContactType(Messages.RecentContactType.valueOf(conversation.getRecentContactType()
                        .intValue()));
                asynSend(MTCmd.REQ_DELETEConverstaion.getValue(), builder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
        return super.doRequest(conversation);
    }

    @Override
    public boolean onReceipt(TMProtocol protocol) {
        return super.onReceipt(protocol);
    }

}
