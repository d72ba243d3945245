/*
 * Applies a single conversation's pending-status change from an UpdateTodoStatusRsp. It updates
 * that one ConversationPending in the database and in MTDtManager, then posts the same
 * all-conversations refresh notice used for the full list.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.greendao.DBHelper;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.ConversationPending;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 单个会话待办状态更新 并通知应用
 */
public class RspPendingCoversationProcessor extends AbstractProcessor {

    @Override
    public void onMessage(TMProtocol tmProtocol) throws Throwable {
        Messages.UpdateTodoStatusRsp thisMsg = Messages.UpdateTodoStatusRsp.parseFrom(tmProtocol.getBody());
        printReceived(tmProtocol.getHead(), thisMsg);
        if (!thisMsg.hasTodoItem()) {
            return;
        }
        // The item is keyed by the current user and the target id. Type and status are copied as
        // enum numbers.
        ConversationPending item = new ConversationPending();
        item.setChatType(thisMsg.getTodoItem().getTargetType().getNumber());
        item.setUserId(getUserId());
        item.setStatus(thisMsg.getTodoItem().getStatus().getNumber());
        item.setTargetId(thisMsg.getTodoItem().getTargetId());
        // The database is updated first, then the in-memory copy in MTDtManager, with the same
        // item object.
        DBHelper.getDefault().getConversationPendingService().upDataConversationPending(item);
        MTDtManager.getDefault().updateConversationPending(item);
        BizRxBus.getDefault().post(
                new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_UPDATE_PENDING_ALL_MSG_FOR_CONVERSATION)));

        printReceived(tmProtocol.getHead(), thisMsg);
        super.onMessage(tmProtocol);
    }

}
