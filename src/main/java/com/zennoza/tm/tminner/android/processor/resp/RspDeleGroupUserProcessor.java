/*
 * Posts a success notice with no payload on BizRxBus when a delete-group-user reply carries a
 * group ID; a reply without one produces no notice.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class RspDeleGroupUserProcessor extends AbstractMessageProcessor {

    @Override
    public void onMessage(TMProtocol message) throws Throwable {
        super.onMessage(message);
        // Parse errors are not caught here and go to the caller.
        Messages.DeleteGroupUserRsp rsp = Messages.DeleteGroupUserRsp.parseFrom(message.getBody());
        if (rsp.hasGroupId()) {
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_DELETE_GROUP_USER_SUCCESS)));
            return;
        }

    }
}
