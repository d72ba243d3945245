/*
 * Handles the CheckSafePhone reply. It clears the pending timeout entry for the request, then
 * posts the checked user ID and the result's enum name to BizRxBus under
 * WHAT_CHECK_SAFE_PHONE_RSP.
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

import java.util.HashMap;
import java.util.Map;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * @des  验证安全电话处理类
 */
public class RspCheckSafePhoneProcessor extends AbstractProcessor {

    private final L logger = new L(this.getClass().getSimpleName());

    @Override
    public void onMessage(TMProtocol message) throws Throwable {
        super.onMessage(message);

        try {

            // The entry is removed before parsing, so it is cleared even when the body cannot be
            // parsed.
            AsynTimeoutChecker.getDefault().removeContent(MTCmd.REQ_CHECK_SAFE_PHONE.getValue());
            Messages.CheckSafePhoneRsp checkSafePhoneRsp = Messages.CheckSafePhoneRsp.parseFrom(message.getBody());
            printReceived(message.getHead(), checkSafePhoneRsp);
            Messages.CheckSafePhoneResult result = checkSafePhoneRsp.getResult();

            Map<String, Object> resultMap = new HashMap<>();
            resultMap.put("userId", checkSafePhoneRsp.getUserId());
            // The result is sent as its enum constant name string, not as the enum itself.
            resultMap.put("CheckSafePhoneResult", result.name());

            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_CHECK_SAFE_PHONE_RSP, resultMap)));
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
            logger.error(e.getMessage());
        }

    }
}
