/*
 * Sends a MicKey relieve-lost request carrying a token over TCP and tracks it for a reply timeout.
 * doRequest builds and sends the protobuf request, then registers an AsynContent under
 * "MicKeyRelieveLostReq" with AsynTimeoutChecker. When that entry expires, onTimeout posts a
 * MicKey token timeout notice on BizRxBus.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.AsynContent;
import com.zennoza.tm.tminner.android.processor.AsynTimeoutChecker;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreService;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 发送MicKey解除挂失请求
 *
 */
public class ReqSendRelieveLostProcessor extends AbstractProcessor<String, Void> {

    private final L logger = new L(getClass().getSimpleName());

    /**
     * Sends only while connected and after a successful reconnect, else posts 9132. Exceptions are
     * logged and also post 9132; super.doRequest always runs.
     */
    @Override
    public Void doRequest(String token) {
        try {
            if (tcpService().isConnected() && MTCoreService.isReconnectSuccess()) {
                Messages.MicKeyRelieveLostReq.Builder mkb = Messages.MicKeyRelieveLostReq.newBuilder();
                mkb.setMicKeyToken(token);
                // The same command value keys both the send and the AsynContent.
                String key = MTCmd.REQ_SEND_RELIEVE_LOST.getValue();
                asynSend(key, mkb.build());

                AsynContent asyn = new AsynContent(key, 30, 30, 1, token);
                // Added only after a send that did not throw, so a failed send posts the network
                // notice instead of a later timeout.
                AsynTimeoutChecker.getDefault().addAsynContent("MicKeyRelieveLostReq", asyn);

            } else {
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_MICKEY_TOKEN_TIME_NETWORK)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_MICKEY_TOKEN_TIME_NETWORK)));
        }
        return super.doRequest(token);
    }

    @Override
    public void onTimeout(String key) {
        // The timeout notice is posted before the base timeout handling runs.
        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_MICKEY_TOKEN_TIME)));

        super.onTimeout(key);
    }
}
