/*
 * Requests the official account list, sending the current user's last stored data timestamp with
 * the request.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

/**
 * Description: 订阅号
 */
public class ReqOfficialAccountsProcessor extends AbstractProcessor<Void, Void> {

    @Override
    public Void doRequest(Void objReq) {
        // Reads the stored timestamp for the current user under key 10009L; the value goes into
        // the request unchanged.
        long accountTimestamp = lastTimestampDb().getDataTimestamp(getUserId(), 10009L);

        Messages.OfficialAccountsReq.Builder builder = Messages.OfficialAccountsReq.newBuilder();
        builder.setTimestamp(accountTimestamp);

        asynSend(MTCmd.REQ_OFFICIAL_ACCOUNTS.getValue(), builder.build());

        return super.doRequest(objReq);
    }

}
