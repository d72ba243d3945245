/*
 * Handles the server's reply to a reset-password request. It clears the pending timeout entry,
 * decodes the body and forwards the numeric result code to bus listeners. The notice always
 * carries WHAT_RESET_PWD_SUCCESS whatever the server answered, so subscribers must read
 * "statusCode" from the map to tell outcomes apart.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.AsynTimeoutChecker;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.HashMap;
import java.util.Map;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * Description:重置密码
 */
public class RspResetPwdProcessor extends AbstractProcessor {

    private final L logger = new L(getClass().getSimpleName());

    @Override
    public void onMessage(TMProtocol msg) throws Throwable {
        // The timeout entry is removed before parsing, so the request stops being tracked even
        // when the body is malformed. Any exception here is logged and swallowed, and no notice is
        // posted.
        try {
            //移除请求
            AsynTimeoutChecker.getDefault().removeContent("ResetPasswordReq");
            //解析
            Messages.ResetPasswordRsp rsp = Messages.ResetPasswordRsp.parseFrom(msg.getBody());
            printReceived(msg.getHead(), rsp);
            int code = rsp.getCode().getNumber();

            Map<String, Object> map = new HashMap<>();
            map.put("statusCode", code);
            BizMtNotice bizMtNotice =
                    new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_RESET_PWD_SUCCESS, map));

            BizRxBus.getDefault().post(bizMtNotice);


        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage());
        }

    }
}
