/*
 * Turns an already-friend reply from the server into a BizRxBus notice that carries the friend's
 * user ID with WHAT_APP_ALREADY_FRIEND; nothing is stored.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class RspAlreadyFriendProcessor extends AbstractProcessor {

    private final L logger = new L(getClass().getSimpleName());

    @Override
    public void onMessage(TMProtocol message) throws Throwable {
        try {
            Messages.AlreadyFriendRsp rsp = Messages.AlreadyFriendRsp.parseFrom(message.getBody());
            printReceived(message.getHead(), rsp);
            String userId = rsp.getFriendUserId();

            // The parsed user ID is posted without any check, so an unset field goes out as the
            // empty string protobuf returns.
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(userId, HandlerMsg.WHAT_APP_ALREADY_FRIEND)));

        } catch (Exception e) {
            e.printStackTrace();
            // Only the exception message is logged, so the stack trace appears only through
            // printStackTrace.
            logger.error(e.getMessage());
        }

    }
}
