/*
 * Handles a notice that a conversation has been read. It builds a transient Conversation from the
 * notice's last chat time and clears its unread count. It stores that timestamp for the target,
 * then posts a chat-list count refresh followed by an unread update that carries the conversation.
 * Parse or storage errors are caught and logged, and the events are then skipped.
 */
package com.zennoza.tm.tminner.android.processor.nty;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.resp.AbstractMessageProcessor;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.Conversation;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 会话已读
 */
public class NtyMessageHasBeenRead extends AbstractMessageProcessor {

    private final L logger = new L(this.getClass().getSimpleName());
    @Override
    public void onMessage(TMProtocol message) throws Throwable {

        try {
          Messages.MessageHasBeenReadNty nty = Messages.MessageHasBeenReadNty.parseFrom(message.getBody());
          printReceived(message.getHead(), nty);

            //将该会话的未读数清零
            Conversation conversation = new Conversation();

            Messages.LastChatTime lastChatTime = nty.getLastChatTime();
            conversation.setRecentId(lastChatTime.getTargetId());
            conversation.setRecentContactType(lastChatTime.getType().getNumber());
            conversation.setTimestamp(lastChatTime.getTimestamp());
            conversation.setUserId(getUserId());

            // Called before the timestamp is stored and before either event is posted.
            setUnread2Zero(conversation, false);

            // Stores the notice's timestamp under the current user, target id and contact type
            // number.
            lastTimestampDb().addOrUpdate(getUserId(), lastChatTime.getTargetId(), lastChatTime.getType().getNumber(), lastChatTime.getTimestamp());

            MessageModel messageModel6 = new MessageModel(HandlerMsg.WHAT_UPDATE_CHATLIST_COUNT);
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, messageModel6));

            MessageModel messageModel7 = new MessageModel(HandlerMsg.WHAT_UPDATE_CONVERSATION_UNREAD);
            messageModel7.setConversation(conversation);

            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, messageModel7));

        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
    }
}
