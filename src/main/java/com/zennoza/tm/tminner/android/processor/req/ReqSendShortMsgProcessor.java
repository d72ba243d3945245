/*
 * Requests an SMS verification code for the given mobile phone number and marks the request as
 * coming from an Android phone. Errors while building or sending are only logged, and the base
 * doRequest result is returned in both cases.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

public class ReqSendShortMsgProcessor extends AbstractProcessor<String, Void> {
    private final L logger = new L(getClass().getSimpleName());

    // 请求发送短信验证码
    @Override
    public Void doRequest(String mobilePhone) {
        try {
            Messages.VerificationCodeReq.Builder req = Messages.VerificationCodeReq.newBuilder();
            req.setMobilePhone(mobilePhone);
            req.setEquipment(Messages.Equipment.MOBILE_ANDROID);
            asynSend(MTCmd.REQ_SEND_SHORT_MSG.getValue(), req.build());
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
        return super.doRequest(mobilePhone);
    }
}
