/*
 * Parses the reply to an enable-mic-key-token request and posts one bus notice whose map holds
 * only the response status, as its enum number. Unlike the mic-key reply handler, it clears no
 * timeout entry.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.HashMap;
import java.util.Map;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class RspEnableMicKeyTokenProcessor extends AbstractProcessor {
    @Override
    public void onMessage(TMProtocol message) throws Throwable {
        try {
            Messages.EnableMicKeyTokenRsp rsp = Messages.EnableMicKeyTokenRsp.parseFrom(message.getBody());
            printReceived(message.getHead(), rsp);
            // The status is the protobuf enum's wire number, stored under "status".
            int status = rsp.getStatus().getNumber();
            Map<String, Object> map = new HashMap<>();
            map.put("status", status);
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(
                    HandlerMsg.WHAT_ENABLE_MICKEY_TOKEN, map)));
        } catch (Exception e) {
            // A parse failure is only printed, and no notice is posted.
            e.printStackTrace();
        }
    }
}
