/*
 * Sends a secure key and a token to the server as an enable-mic key-token request, then returns
 * the base class result. The values are read from the map under "secureKey" and "actToken". Any
 * exception while building or sending is logged and swallowed, so the caller sees no error.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.Map;

public class ReqSendSecureKeyProcessor extends AbstractProcessor<Map<String, String>, Void> {
    private final L logger = new L(getClass().getSimpleName());

    // 发送安全密钥与令牌
    @Override
    public Void doRequest(Map<String, String> keyMap) {
        try {

            String secureKey = keyMap.get("secureKey");
            String actToken = keyMap.get("actToken");
            Messages.EnableMicKeyTokenReq.Builder req = Messages.EnableMicKeyTokenReq.newBuilder();
            req.setSecureKey(secureKey);
            req.setMicKeyToken(actToken);
            asynSend(MTCmd.REQ_SEND_ENABLE_MICKEY_TOKEN.getValue(), req.build());
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
        return super.doRequest(keyMap);
    }
}
