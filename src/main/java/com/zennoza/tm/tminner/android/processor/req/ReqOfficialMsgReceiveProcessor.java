/*
 * Acknowledges pushed official messages. It copies each ReceivedOfficialMsg from the list into one
 * OfficialMsgReceivedReq and sends it with no timeout context.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.List;

/**
 * Description: 公众号推送，客户端主动回复在线消息已接收
 */
public class ReqOfficialMsgReceiveProcessor extends AbstractProcessor<List<Messages.ReceivedOfficialMsg>, Void> {

    private final L logger = new L(this.getClass().getSimpleName());

    /**
     * 发送请求
     *
     * @param objReq
     * @return
     */
    @Override
    public Void doRequest(List<Messages.ReceivedOfficialMsg> objReq) {
        Messages.OfficialMsgReceivedReq.Builder builder = null;
        // Any exception, including one from a null list, is printed and logged but not rethrown,
        // so super.doRequest is still reached; a failure before asynSend means nothing is sent.
        try {
            builder = Messages.OfficialMsgReceivedReq.newBuilder();

            // An empty list still sends a request with no messages.
            for (Messages.ReceivedOfficialMsg msg : objReq) {
                builder.addMsg(msg);
            }
            asynSend(MTCmd.REQ_OFFICIAL_MSG_RECEIVE.getValue(), builder.build());
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
        return super.doRequest(objReq);
    }


}
