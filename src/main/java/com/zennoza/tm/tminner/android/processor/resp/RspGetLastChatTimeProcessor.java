/*
 * Stores last-read timestamps sent by the server. Each entry in the response becomes a
 * LastTimestamp row for the current user, with type, timestamp and target id. The rows are written
 * on a CmdWorker task rather than the receiving thread, followed by a type-10007 row holding the
 * current NTP time. The unread recount method reads these timestamps per conversation.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import android.util.Log;

import com.zennoza.tm.tminner.android.pojo.sdkbean.conversation.AllConversationInfoModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.conversation.ConversationInfoModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.CmdWorker;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.utility.NTPTime;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.Conversation;
import greendao.gen.LastTimestamp;

import java.util.ArrayList;
import java.util.List;

public class RspGetLastChatTimeProcessor extends AbstractProcessor {

    private final L logger = new L(getClass().getSimpleName());

    @Override
    public void onMessage(TMProtocol p) throws Throwable {
        try {
            // The log line includes a running count of responses this instance has handled.
            Log.e("获取最后阅读时间", ++conut + "");
            Messages.GetLastChatTimeRsp lastChatTimeRsp = Messages.GetLastChatTimeRsp.parseFrom(p.getBody());
            printReceived(p.getHead(), lastChatTimeRsp);
            List<LastTimestamp> timestampList = new ArrayList<>();
            //处理最后阅读列表
            for (Messages.LastChatTime lastChatTime : lastChatTimeRsp.getLastChatTimeList()) {
                LastTimestamp timestamp = new LastTimestamp();
                timestamp.setUserId(getUserId());
                timestamp.setType((long) lastChatTime.getType().getNumber());
                timestamp.setTimestamp(lastChatTime.getTimestamp());
                timestamp.setContactId(lastChatTime.getTargetId());
                timestampList.add(timestamp);
            }
            asynDump2Db(timestampList);

        } catch (Exception e) {
            // A parse failure is logged, and no rows are written for that response.
            e.printStackTrace();
            logger.error(e);
        }
    }

    /**
     * Counts responses handled by this instance. It is used only in the log line and is not reset.
     */
    private int conut = 0;

    /**
     * Upserts every server row first, then the type-10007 row with no contact id and the current
     * NTP time. The marker is written only after all the server rows in this batch.
     */
    private void asynDump2Db(final List<LastTimestamp> timestampList) {
        CmdWorker.runnable(new Runnable() {
            @Override
            public void run() {
                for (LastTimestamp timestamp : timestampList) {
                    lastTimestampDb().addOrUpdate(timestamp);
                }
                LastTimestamp timestamp = new LastTimestamp();
                timestamp.setType(10007L);
                timestamp.setUserId(getUserId());
                timestamp.setTimestamp(NTPTime.now());
                lastTimestampDb().addOrUpdate(timestamp);

            }
        });
    }

    /**
     * 根据最后阅读时间戳刷新会话未读数
     */
    private void updateConversationUnread() {
        // With no cached conversation list, the method returns and no counts change.
        AllConversationInfoModel infoModels = MTCoreData.getDefault().getAllConversationInfoModel();
        if (GeneralUtils.isNull(infoModels)) {
            return;
        }
        if (!GeneralUtils.isNull(infoModels.getConversationList()) && infoModels.getConversationList().size() > 0) {
            for (ConversationInfoModel item : infoModels.getConversationList()) {
                Conversation conversation = item.getConversation();
                Integer recentType = conversation.getRecentContactType();
                long time = lastTimestampDb().getDataTimestamp(conversation.getUserId(), conversation.getRecentId(), recentType);
                // Type 0 counts private messages and type 1 counts group messages newer than the
                // last-read time. Conversations of other types keep their current count.
                if (recentType.equals(0)) {
                    int unreadCount = personMsgDb().unReadCount(conversation.getUserId(), conversation.getRecentId(),time);
                    item.setUnread(unreadCount);
                } else if (recentType.equals(1)) {
                    int unreadCount = groupMsgDb().unreadCount(conversation.getUserId(), conversation.getRecentId(),time);
                    item.setUnread(unreadCount);
                }
            }
        }
    }
}
