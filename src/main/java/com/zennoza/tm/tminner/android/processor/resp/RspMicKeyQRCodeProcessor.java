/*
 * Handles the MicKey QR code reply by removing the pending "MicKeyQrCodeReq" timeout check,
 * parsing the body and posting an UNKNOWN-type notice with WHAT_MICKEY_TOKEN and a map of the
 * numeric status and the QR code string. The notice is posted for every status value, and
 * exceptions are only printed.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.AsynTimeoutChecker;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.HashMap;
import java.util.Map;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 微钥匙生成二维码返回
 */
public class RspMicKeyQRCodeProcessor extends AbstractProcessor {

    @Override
    public void onMessage(TMProtocol msg) throws Throwable {
        try {
            // Removed before parsing, so the check is cleared even when the body fails to parse
            // and nothing is posted.
            AsynTimeoutChecker.getDefault().removeContent("MicKeyQrCodeReq");
            Messages.MicKeyQrCodeRsp rsp = Messages.MicKeyQrCodeRsp.parseFrom(msg.getBody());
            printReceived(msg.getHead(), rsp);

            int status = rsp.getStatus().getNumber();
            String micKeyQRCode = rsp.getMicKeyQrCode();

            Map<String, Object> map = new HashMap<>();
            map.put("status", status);
            map.put("micKeyQrCode", micKeyQRCode);

            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_MICKEY_TOKEN, map)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
