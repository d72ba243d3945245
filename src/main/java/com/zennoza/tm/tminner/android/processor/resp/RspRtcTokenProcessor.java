/*
 * Forwards the RTC token and room id from the server's token reply to listeners as a
 * WHAT_GET_RTC_TOKEN_SUCCESS notice with a two-entry map. Both values are passed as decoded, even
 * when empty.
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

/**
 * 获取Rtc Token
 */
public class RspRtcTokenProcessor extends AbstractProcessor {
    @Override
    public void onMessage(TMProtocol msg) throws Throwable {
        // Failures are only printed as a stack trace. No log entry or notice follows, so a caller
        // waiting for the token receives nothing.
        try {
            Messages.RtcTokenRsp rsp = Messages.RtcTokenRsp.parseFrom(msg.getBody());
            printReceived(msg.getHead(), rsp);
            String rtcToken = rsp.getRtcToken();
            String roomId = rsp.getRoomId();

            Map<String, Object> map = new HashMap<>();
            map.put("rtcToken", rtcToken);
            map.put("roomId", roomId);

            BizMtNotice bizMtNotice =
                    new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_GET_RTC_TOKEN_SUCCESS, map));

            BizRxBus.getDefault().post(bizMtNotice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
