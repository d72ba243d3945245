/*
 * Turns an RTC system notice into a UI event. The room id, sender user id, RTC type number and RTC
 * token are copied from the protobuf into a map, which is posted on the biz bus as an RTC-success
 * message. Nothing is stored. A parse error is caught and logged, and then no event is posted.
 */
package com.zennoza.tm.tminner.android.processor.nty;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.resp.AbstractMessageProcessor;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.HashMap;
import java.util.Map;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class NtyRtcProcessor extends AbstractMessageProcessor {

    private final L logger = new L(this.getClass().getSimpleName());


    @Override
    public void onMessage(TMProtocol message) throws Throwable {
        try {
            Messages.RtcSysNty nty = Messages.RtcSysNty.parseFrom(message.getBody());
            printReceived(message.getHead(), nty);

            String roomId = nty.getRoomId();
            String fromUserId = nty.getFromUserId();
            // The enum is passed on as its wire number, so receivers compare against protocol
            // numbers, not enum constants.
            int rtcType = nty.getRtcType().getNumber();       //rtc类型
            String rtcToken = nty.getRtcToken();       //rtc token


            // Receivers read values by these four string keys; rtcType holds an Integer and the
            // others hold Strings.
            Map<String, Object> map = new HashMap<>();
            map.put("roomId", roomId);
            map.put("fromUserId", fromUserId);
            map.put("rtcType", rtcType);
            map.put("rtcToken", rtcToken);

            MessageModel messageModel = new MessageModel(HandlerMsg.WHAT_NTY_RTC_SUCCESS, map);
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, messageModel));

        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
    }
}
