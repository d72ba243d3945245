/*
 * Parses a message-read acknowledgement and only logs it through printReceived; no notice is
 * posted and no state changes. Parse errors are printed and logged, then swallowed.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

/**
 * <p>
 * 消息已读返回
 */
public class RspMessageHasBeenRead extends AbstractMessageProcessor {

    private final L logger = new L(getClass().getSimpleName());

    @Override
    public void onMessage(TMProtocol msg) throws Throwable {
        try {
            Messages.MessageHasBeenReadRsp messageHasBeenReadRsp = Messages.MessageHasBeenReadRsp.parseFrom(msg.getBody());
            printReceived(msg.getHead(), messageHasBeenReadRsp);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
    }
}
