/*
 * Stores a file message whose send status has changed and pushes the change to the UI. The contact
 * type picks the one-to-one or the group path, each of which updates its message table, its
 * last-message table and the in-memory conversation entry, then posts a conversation-status event.
 * After that, one general message-update event goes out for either type. Errors are logged and
 * swallowed, so the base processor always runs.
 */
package com.zennoza.tm.tminner.android.processor.local;

import com.zennoza.tm.tminner.android.Pb2DbBean;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.zennoza.tm.tminner.util.SDKUtils;
import com.prirator.android.lib.capability.log.L;

import greendao.gen.GroupMessageDB;
import greendao.gen.PersonMessage;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 文件消息状态变化 (重新上传时为发送中): 保存消息, 更新会话的最后一条消息并通知界面
 */
public class UpdateFileMsgProcessor extends AbstractProcessor<MessageInfo, Void> {
    private final L logger = new L(getClass().getSimpleName());

    @Override
    public Void doRequest(MessageInfo message) {
        try {
            saveFileMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
        return super.doRequest(message);
    }

    /**
     * Same store-and-notify steps as a send timeout, with the message's own send status.
     */
    protected void saveFileMessage(MessageInfo message) {
        // The boxed value's own equals is called, so a null contact type throws and is logged by
        // doRequest. Values other than 0 and 1 skip both branches but still post the general
        // update.
        Integer contactType = message.getContactType();
        if (contactType.equals(0)) {
            PersonMessage personalMsg = Pb2DbBean.messageToPersonDb(message);
            // The send variant merges into any stored row with the same server id and keeps the
            // send status given here, so the new status always wins.
            personMsgDb().addOrUpdateSend(personalMsg);
            lastPersonMessageDb().addOrUpdate(SDKUtils.copyFromPersonMessage(personalMsg));
            MTDtManager.getDefault().updateLastMsg(message.getToUserId(), message, 0);
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(message.getToUserId(), HandlerMsg.WHAT_UPDATE_MESSAGE_SNED_STAUS_FOR_CONVERSATION_PERSON)));
        } else if (contactType.equals(1)) {
            GroupMessageDB groupChatMessage = Pb2DbBean.messageToGroupDb(message);
            groupMsgDb().addOrUpdateSend(groupChatMessage);
            lastGroupMessageDb().addOrUpdate(SDKUtils.copyFromGroupMessage(groupChatMessage));
            MTDtManager.getDefault().updateLastMsg(message.getToGroupId(), message, 1);
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(message.getToGroupId(), HandlerMsg.WHAT_UPDATE_MESSAGE_SNED_STAUS_FOR_CONVERSATION_GROUP)));
        }
        // The model is stored in the shared core data first, and the event then posts that stored
        // instance, so listeners reading MTCoreData see the same object.
        MTCoreData.getDefault().setMessageModel(new MessageModel(HandlerMsg.WHAT_UPDATE_MSG, message));
        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, MTCoreData.getDefault().getMessageModel()));
    }
}
