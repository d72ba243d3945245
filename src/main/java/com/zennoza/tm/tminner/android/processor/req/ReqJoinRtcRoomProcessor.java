/*
 * Asks to join the RTC room whose id is the request string.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.mtcore.MTCoreService;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

public class ReqJoinRtcRoomProcessor extends AbstractProcessor<String, Void> {

    @Override
    public Void doRequest(String reqData) {
        // The request is sent only when the TCP link is up and the reconnect has succeeded;
        // otherwise it is dropped without a retry, yet super.doRequest still runs.
        if (tcpService().isConnected() && MTCoreService.isReconnectSuccess()) {
            Messages.RtcRoomReq.Builder rtcRoomReq = Messages.RtcRoomReq.newBuilder();
            rtcRoomReq.setRoomId(reqData);
            asynSend(MTCmd.REQ_JOIN_RTC_ROOM.getValue(), rtcRoomReq.build());
        }

        return super.doRequest(reqData);
    }
}
