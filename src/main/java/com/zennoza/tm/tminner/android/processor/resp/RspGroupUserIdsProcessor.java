/*
 * Forwards a group member id list to the UI. The message is passed to the parent processor first,
 * then the reply is parsed and its id list is posted unchanged on BizRxBus. Nothing is stored, and
 * parse failures propagate to the caller.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.List;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 群内成员IDs
 */
public class RspGroupUserIdsProcessor extends AbstractMessageProcessor {
    @Override public void onMessage(TMProtocol tmProtocol) throws Throwable {
        // Called before parsing, so the parent runs even when the parse below fails.
        super.onMessage(tmProtocol);
        Messages.GroupUserIdsRsp resp = Messages.GroupUserIdsRsp.parseFrom(tmProtocol.getBody());
        printReceived(tmProtocol.getHead(), resp);
        List<String> groupUserIdsList = resp.getGroupUserIdsList();

        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN,
                new MessageModel(HandlerMsg.WHAT_RSP_GROUPUSERIDS, groupUserIdsList)));
    }
}
