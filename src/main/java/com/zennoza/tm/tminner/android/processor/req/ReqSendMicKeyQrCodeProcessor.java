/*
 * Sends a MicKey QR-code identity code to the server over TCP and tracks the request for a reply
 * timeout. doRequest builds the protobuf request and registers an AsynContent keyed
 * "MicKeyQrCodeReq" with AsynTimeoutChecker. When that entry times out, onTimeout posts a MicKey
 * token timeout notice on BizRxBus.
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
 * 发送MicKey二维码识别码请求
 *
 */
public class ReqSendMicKeyQrCodeProcessor extends AbstractProcessor<String, Void> {

    private final L logger = new L(getClass().getSimpleName());

    /**
     * Sends only while TCP is connected and the reconnect has succeeded. Otherwise it posts 9132
     * and sends nothing. Exceptions are logged and also post 9132; super.doRequest always runs.
     */
    @Override
    public Void doRequest(String qrCodeIdentity) {
        try {
            if (tcpService().isConnected() && MTCoreService.isReconnectSuccess()) {
                Messages.MicKeyQrCodeReq.Builder mkb = Messages.MicKeyQrCodeReq.newBuilder();
                mkb.setIdentityCode(qrCodeIdentity);
                // The command value serves as both the send key and the key stored in the
                // AsynContent.
                String key = MTCmd.REQ_SEND_MICKEY_QRCODE.getValue();
                asynSend(key, mkb.build());

                AsynContent asyn = new AsynContent(key, 30, 30, 1, qrCodeIdentity);
                // Registered only after asynSend returns, so a send that throws leaves no entry to
                // time out and posts the network notice instead.
                AsynTimeoutChecker.getDefault().addAsynContent("MicKeyQrCodeReq", asyn);

            } else {
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_MICKEY_TOKEN_TIME_NETWORK)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_MICKEY_TOKEN_TIME_NETWORK)));
        }
        return super.doRequest(qrCodeIdentity);
    }

    @Override
    public void onTimeout(String key) {
        // Base timeout handling runs first, then the UI is told the QR-code request timed out.
        super.onTimeout(key);
        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_MICKEY_TOKEN_TIME)));
    }
}
