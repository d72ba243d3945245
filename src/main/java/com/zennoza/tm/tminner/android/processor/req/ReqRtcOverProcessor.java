/*
 * Tells the server that an RTC session has ended, but only while the socket is connected and
 * reconnect has succeeded. In any other state nothing is sent and no notice is posted.
 * super.doRequest runs either way.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.mtcore.MTCoreService;
import com.zennoza.tm.tminner.utility.NTPTime;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.Map;

public class ReqRtcOverProcessor extends AbstractProcessor<Map<String, Object>, Void> {
    @Override
    public Void doRequest(Map<String, Object> content) {

        // Both checks are needed: a connected socket whose reconnect has not finished also skips
        // the send.
        if (tcpService().isConnected() && MTCoreService.isReconnectSuccess()) {
            String roomId = (String) content.get("roomId");
            String fromUserId = (String) content.get("fromUserId");
            String targetUserId = (String) content.get("targetUserId");
            String meta = (String) content.get("meta");
            // "rtcType" must be a non-null Integer, or the unboxing throws.
            int rtcType = (Integer) content.get("rtcType");
            // The timestamp comes from NTPTime at send time, not from the caller's map.
            long timestamp = NTPTime.sendMsgNtpTime();

            Messages.RtcOverReq.Builder builder = Messages.RtcOverReq.newBuilder();
            builder.setRoomId(roomId);
            builder.setFromUserId(fromUserId);
            builder.setMeta(meta);
            builder.setTargetUserId(targetUserId);
            builder.setRtcType(Messages.RtcType.valueOf(rtcType));
            builder.setTimestamp(timestamp);
            asynSend(MTCmd.NEQ_RTC_OVER.getValue(), builder.build());
        }
        return super.doRequest(content);
    }
}
