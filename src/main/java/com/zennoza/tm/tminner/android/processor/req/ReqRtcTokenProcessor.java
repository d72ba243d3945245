/*
 * Requests an RTC token with an empty message while the socket is connected and reconnect has
 * succeeded. Otherwise it posts the token-failed notice.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreService;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class ReqRtcTokenProcessor extends AbstractProcessor<Void, Void> {

    private final L logger = new L(getClass().getSimpleName());

    @Override
    public Void doRequest(Void content) {

        if (tcpService().isConnected() && MTCoreService.isReconnectSuccess()) {
            try {
                Messages.RtcTokenReq.Builder builder = Messages.RtcTokenReq.newBuilder();
                asynSend(MTCmd.REQ_RTC_TOKEN.getValue(), builder.build());
            } catch (Exception e) {
                e.printStackTrace();
                logger.error(e);
            }
        } else {
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_GET_RTC_TOKEN_FAIL)));
        }

        // super.doRequest runs in all three cases: sent, failed to send, or not connected.
        return super.doRequest(content);
    }
}
