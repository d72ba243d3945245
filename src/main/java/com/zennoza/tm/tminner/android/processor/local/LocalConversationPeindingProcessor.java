/*
 * Builds the pending-conversation list for a user. Each pending conversation from the database is
 * wrapped in a ConversationInfoModel. Its unread count is taken from the store that matches its
 * contact type, measured against the timestamp held in lastTimestampDb. The list is stored in
 * MTCoreData's pending model and posted to the listener when one is set.
 */
package com.zennoza.tm.tminner.android.processor.local;

import com.zennoza.tm.tminner.android.pojo.sdkbean.conversation.AllConversationInfoModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.conversation.ConversationInfoModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.greendao.DBHelper;
import com.zennoza.tm.tminner.mtcore.MTCoreData;

import greendao.gen.Conversation;

import java.util.ArrayList;
import java.util.List;

public class LocalConversationPeindingProcessor extends AbstractProcessor<String, Void> {

    @Override
    public Void doRequest(String userId) {
        List<Conversation> conversationList = DBHelper.getDefault().getConversationService().getAllPendingConversation(userId);
        List<ConversationInfoModel> perNotes = new ArrayList<>();
        for (Conversation conversation : conversationList) {
            ConversationInfoModel cModel = new ConversationInfoModel();
            cModel.setConversation(conversation);
            // The type is unboxed when the timestamp is read, so a conversation with a null type
            // throws NullPointerException there.
            Integer recentContactType = conversation.getRecentContactType();
            long dataTimestamp = lastTimestampDb().getDataTimestamp(conversation.getUserId(), conversation.getRecentId(), recentContactType.intValue());
            // For types other than 0, 1 and 3, the model's existing unread value is kept. Person
            // and group counts here come from the last-message tables, not the full message
            // tables.
            int unread = cModel.getUnread();
            if (recentContactType.equals(0)) {
                unread = lastPersonMessageDb().getUnreadCountByUserId(conversation.getUserId(), conversation.getRecentId(), dataTimestamp);
            } else if (recentContactType.equals(1)) {
                unread = lastGroupMessageDb().getUnReadMsgCountByGroupId(conversation.getUserId(), conversation.getRecentId(), dataTimestamp);
            } else if (recentContactType.equals(3)) {
                unread = officialMsgDb().unreadCount(conversation.getUserId(), conversation.getRecentId(), dataTimestamp);
            }
            cModel.setUnread(unread);
            perNotes.add(cModel);

        }
        // The same perNotes list is placed both in a new model for the listener and in the shared
        // pending model in MTCoreData.
        AllConversationInfoModel allConversationInfoModel = new AllConversationInfoModel();
        allConversationInfoModel.setConversationInfos(perNotes);
        MTCoreData.getDefault().getAllPendingConversationInfoModel().setConversationInfos(perNotes);
        if (iMidBizNotice != null) {
            iMidBizNotice.onPostAllPendingConversations(allConversationInfoModel);
        }
        return super.doRequest(userId);
    }

}
