/*
 * Counts the unread items of one conversation. It reads the stored timestamp for the user, peer
 * and contact type from lastTimestampDb. It then asks the person, group or official message store,
 * for types 0, 1 and 3, to count against that timestamp. The add-friend type yields at most 1, and
 * any other type yields 0.
 */
package com.zennoza.tm.tminner.android.processor.local;

import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.greendao.dbInf.ILastTimestampService;
import com.zennoza.tm.tminner.util.SDKContants;

import greendao.gen.Conversation;

public class LocalConversationUnreadProcessor extends AbstractProcessor<Conversation, Integer> {


    @Override
    public Integer doRequest(Conversation conversation) {
        String fromUserId = conversation.getRecentId();
        String userId = conversation.getUserId();
        // Unboxing the conversation's type throws NullPointerException if it is null.
        int recentContactType = conversation.getRecentContactType();

        ILastTimestampService lastTimestampService = lastTimestampDb();
        long maxTimeStamp = lastTimestampService.getDataTimestamp(userId, fromUserId, recentContactType);
        // 未读消息数目
        int unReadCount = 0;
        if (recentContactType == 0) {
            unReadCount = personMsgDb().unReadCount(userId, fromUserId, maxTimeStamp);
        } else if (recentContactType == 1) {
            unReadCount = groupMsgDb().getUnReadMsgCountByGroupId(userId, fromUserId, maxTimeStamp);
        } else if (recentContactType == 3) {

            unReadCount = officialMsgDb().unreadCount(userId, fromUserId, maxTimeStamp);

        } else if (recentContactType == SDKContants.recentContactType_addFriend) {
            // Add-friend uses a per-type timestamp that does not depend on the peer. Example: a
            // stored 1000 with a conversation timestamp of 1500 gives 1; equal values give 0.
            long addFriendTimeStamp = lastTimestampDb().getDataTimestampByType(userId, recentContactType);
            if (addFriendTimeStamp < conversation.getTimestamp()) {
                unReadCount = 1;
            }
        }
        return unReadCount;
    }


}
