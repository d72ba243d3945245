/*
 * Handles the reply to an enable-mic-key request. It clears that request's pending timeout, parses
 * the response and posts one bus notice. The notice's map always holds the numeric status, plus
 * the token and activation code when they are present.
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
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.HashMap;
import java.util.Map;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class RspEnableMicKeyProcessor extends AbstractProcessor {
    private final L logger = new L(getClass().getSimpleName());

    @Override
    public void onMessage(TMProtocol message) throws Throwable {
        try {
            //清除超时检测
            AsynTimeoutChecker.getDefault().removeContent("EnableMicKeyReq");
            Messages.EnableMicKeyRsp rsp = Messages.EnableMicKeyRsp.parseFrom(message.getBody());
            printReceived(message.getHead(), rsp);
            // The enum's wire number is sent rather than the enum itself, so listeners compare
            // plain ints.
            int status = rsp.getStatus().getNumber();
            Map<String, Object> map = new HashMap<>();
            // The token and activation code keys are added only when non-empty, so listeners must
            // treat a missing micKeyToken or activationCode key as absent data.
            if (GeneralUtils.isNotNullOrEmpty(rsp.getToken())) {
                map.put("micKeyToken", rsp.getToken());
            }
            if (GeneralUtils.isNotNullOrEmpty(rsp.getActivationCode())) {
                map.put("activationCode", rsp.getActivationCode());
            }
            map.put("status", status);
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(
                    HandlerMsg.WHAT_ENABLE_MICKEY_RSP, map)));
        } catch (Exception e) {
            // A failure is only printed and no notice is posted, so a waiting caller gets no reply
            // from here.
            e.printStackTrace();
        }
    }
}
