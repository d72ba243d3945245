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

import java.util.ArrayList;
import java.util.List;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class RspPendingCoversationListProcessor extends AbstractProcessor {

    @Override
    public void onMessage(TMProtocol tmProtocol) throws Throwable {
        // A parse failure throws out of onMessage, because this processor has no catch.
        Messages.TodoListRsp thisMsg = Messages.TodoListRsp.parseFrom(tmProtocol.getBody());
        printReceived(tmProtocol.getHead(), thisMsg);
        if (thisMsg != null && thisMsg.getTodoListList() != null) {
            List<ConversationPending> tdItems = new ArrayList<>();
            for (Messages.TodoItem tdItem : thisMsg.getTodoListList()) {
                ConversationPending item = new ConversationPending();
                item.setUserId(getUserId());
                item.setTargetId(tdItem.getTargetId());
                // Status and chat type are stored as the protobuf enum numbers, not as enum
                // objects.
                item.setStatus(tdItem.getStatus().getNumber());
                item.setChatType(tdItem.getTargetType().getNumber());
                tdItems.add(item);
            }
            // The database is reset first and MTDtManager second, so the cache is rebuilt from the
            // same item list just written.
            DBHelper.getDefault().getConversationPendingService().resetConversationPending(tdItems);
            MTDtManager.getDefault().resetConversationPending(tdItems);
            BizRxBus.getDefault().post(
                    new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_UPDATE_PENDING_ALL_MSG_FOR_CONVERSATION)));
        }
        printReceived(tmProtocol.getHead(), thisMsg);
        // Base-class handling runs after the reset and the notice.
        super.onMessage(tmProtocol);
    }
}
