/*
 * Handles the study center URL response. The base processor runs first, then the pending timeout
 * entry for the request command is cleared. The body is then decoded and the target URL is posted
 * on the bus as a success notice. Only a protobuf decode failure is caught and logged; any other
 * exception propagates to the caller.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.AsynTimeoutChecker;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.google.protobuf.InvalidProtocolBufferException;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * REQ_STUDY_CENTER_URL
 */

public class RspStudyCenterUrlProcessor extends AbstractProcessor {

    private final L logger = new L(getClass().getSimpleName());

    @Override public void onMessage(TMProtocol pro) throws Throwable {
        super.onMessage(pro);
        try {
            // The pending entry is keyed by the command's numeric value. It is removed before
            // parsing, so the entry is dropped even when the body then fails to decode.
            AsynTimeoutChecker.getDefault().removeContent(MTCmd.REQ_STUDY_CENTER_URL.getValue());
            Messages.StudyCenterUrlRsp rsp = Messages.StudyCenterUrlRsp.parseFrom(pro.getBody());
            printReceived(pro.getHead(), rsp);
            // Listeners receive the target URL as payload with the success what code. No failure
            // notice is posted from this processor.
            MessageModel messageModel = new MessageModel(HandlerMsg.WHAT_STUDY_CENTER_RSP_SUCCESS,
                rsp.getTargetUrl());
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, messageModel));
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
            logger.error(e.getMessage());
        }
    }
}
