/*
 * Handles a group ownership transfer response after the base processor runs. The header's client
 * sequence id is compared with the id saved under TransferGroupReqCliId in shared preferences, so
 * only the reply to the recorded request is acted on. Code 1 posts a success notice and code 6
 * posts a group-user-not-exist notice; any other code posts nothing.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTSDKCore;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.util.SharepreferenceUtil;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class RspTransferGroupProcessor extends AbstractMessageProcessor {

    public RspTransferGroupProcessor() {
    }

    @Override public void onMessage(TMProtocol pro) throws Throwable {
        super.onMessage(pro);

        Messages.TransferGroupRsp rsp = Messages.TransferGroupRsp.parseFrom(pro.getBody());
        printReceived(pro.getHead(), rsp);

        int value = SharepreferenceUtil.getInt(
            MTSDKCore.getDefault().getAppContext(),
            "TransferGroupReqCliId");
        // If the saved id is 42 and the header carries 41, the response is parsed and logged but
        // no notice is posted.
        if (value == pro.getHead().getCliSeqId()) {
            // The code is compared by its enum number: 1 means success, 6 means the group user
            // does not exist.
            if (rsp.getCode().getNumber()
                == 1) {
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN,
                    new MessageModel(HandlerMsg.WHAT_TRANSFER_GROUP_SUCCESS)));
            } else if (rsp.getCode().getNumber()
                == 6) {
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN,
                    new MessageModel(HandlerMsg.WHAT_TRANSFER_GROUP_GROUP_USER_NOT_EXIST)));
            }
        }
    }
}
