/*
 * Starts an RTC request for a room while the socket is connected and reconnect has succeeded. The
 * success notice is posted as soon as the message is handed to asynSend, not when the server
 * replies. In any other state, only the failure notice is posted.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreService;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class ReqRtcProcessor extends AbstractProcessor<Map<String, Object>, Void> {
    @Override
    public Void doRequest(Map<String, Object> content) {
        if (tcpService().isConnected() && MTCoreService.isReconnectSuccess()) {
            String roomId = (String) content.get("roomId");
            String fromUserId = (String) content.get("fromUserId");
            int rtcType = (Integer) content.get("rtcType");

            // The target id list holds a single entry, which is the map's "fromUserId" value.
            List<String> integers = new ArrayList<>();
            integers.add(fromUserId);

            Messages.RtcReq.Builder builder = Messages.RtcReq.newBuilder();
            builder.setRoomId(roomId);
            builder.addAllTargetUserIds(integers);
            // rtcType must be a number RtcType defines.
            builder.setRtcType(Messages.RtcType.valueOf(rtcType));
            asynSend(MTCmd.REQ_RTC.getValue(), builder.build());

            // No timeout entry is registered, so no later failure notice follows a send that gets
            // no answer.
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_REQ_RTC_SUCCESS)));

        } else {
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_REQ_RTC_FAIL)));
        }
        return super.doRequest(content);
    }
}
