/*
 * Wraps a signature string in an update request and sends it once, with no timeout tracking and no
 * failure notice. Any exception while building or sending is only printed and logged, and the base
 * doRequest runs either way.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

/**
 * 请求 修改用户签名
 */

public class ReqUpdateUserSignatureProcessor extends AbstractProcessor<String,Void> {
    private final L logger = new L(getClass().getSimpleName());

    @Override
    public Void doRequest(String content) {

        try{

            Messages.UpdateUserSignatureReq.Builder builder = Messages.UpdateUserSignatureReq.newBuilder();
            // A null content makes the protobuf setter throw, which lands in the catch below.
            builder.setUserSignature(content);

            String cmdName = MTCmd.REQ_UPDATE_USER_SIGNATURE.getValue();
            asynSend(cmdName, builder.build());

        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }

        return super.doRequest(content);
    }

    @Override
    public boolean onReceipt(TMProtocol msg) {
        return super.onReceipt(msg);
    }
}
