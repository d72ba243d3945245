/*
 * Asks the server for system notifications since a given timestamp and marks the request as coming
 * from an Android mobile device. It sends without checking the connection, and any exception is
 * printed and logged, so the caller always gets null.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.android.processor.resp.AbstractMessageProcessor;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

public class ReqGetSysNtyProcessor extends AbstractMessageProcessor<Long,Void> {
    private final L logger = new L(ReqGetSysNtyProcessor.class.getSimpleName());

    @Override
    public Void doRequest(Long params) {
        try {
            Messages.GetSysNtyReq.Builder builder = Messages.GetSysNtyReq.newBuilder();
            // Unboxing a null params throws here, and the catch below absorbs it.
            builder.setTimestamp(params);
            builder.setEquipment(Messages.Equipment.MOBILE_ANDROID);
            asynSend(MTCmd.REQ_GETSYSNTY.getValue(), builder.build());
        }catch(Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
        return null;
    }
}
