/*
 * Parses a join-group response and logs it, then on any result code other than 1 posts an
 * UNKNOWN-type notice whose MessageModel carries the code and WHAT_JOIN_GROUP_ERROR. Parse errors
 * are logged and swallowed.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * <p>
 * 申请加群返回
 */
public class RspJoinGroupProcessed extends AbstractMessageProcessor {

    private final L logger = new L(getClass().getSimpleName());

    @Override
    public void onMessage(TMProtocol msg) throws Throwable {
        try {
            Messages.JoinGroupRsp joinGroupRsp = Messages.JoinGroupRsp.parseFrom(msg.getBody());
            printReceived(msg.getHead(), joinGroupRsp);
            // Code 1 is the only value that posts nothing; every other code, 0 included, reaches
            // the error notice.
            if (joinGroupRsp.getCode().getNumber() != 1) {
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(joinGroupRsp.getCode().getNumber(), HandlerMsg.WHAT_JOIN_GROUP_ERROR)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
    }
}
