/*
 * Asks the server to send a password-reset SMS verification code to a phone number. doRequest
 * reads the phone and user id from the map, builds a VerificationCodeReq and sends it without
 * registering a timeout entry. A dropped connection, a caught exception or a timeout each post the
 * safe-phone send failure notice on BizRxBus.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.Map;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 发送重置密码的短信验证码请求
 *
 */
public class ReqSendResetPwdShortMsgProcessor extends AbstractProcessor<Map<String, Object>, Void> {

    private final L logger = new L(getClass().getSimpleName());

    @Override
    public Void doRequest(Map<String, Object> map) {

        // Only the TCP connection is checked here, not the reconnect state.
        if (!tcpService().isConnected()) {
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_SEND_SAFE_PHONE_FAIL)));
            return super.doRequest(map);
        }
        try {
            Messages.VerificationCodeReq.Builder vcp = Messages.VerificationCodeReq.newBuilder();
            // Both values are cast to String inside the try. A null map, a non-String value or a
            // missing key (protobuf builders reject null) throws and ends as the failure notice.
            String phone = (String) map.get("mobilePhone");
            String userName = (String) map.get("userId");
            vcp.setMobilePhone(phone);
            vcp.setUserId(userName);

            asynSend(MTCmd.REQ_SEND_RESET_PWD_SHORT_MSG.getValue(), vcp.build());

        } catch (Exception e) {
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_SEND_SAFE_PHONE_FAIL)));
            e.printStackTrace();
            logger.error(e);
        }

        // Base handling runs after a successful send and after a caught failure alike.
        return super.doRequest(map);
    }

    @Override
    public void onTimeout(Map<String, Object> req) {
        super.onTimeout(req);
        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_SEND_SAFE_PHONE_FAIL)));

    }
}
