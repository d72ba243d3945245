/*
 * Sends a group-list request carrying the last stored data timestamp for the current user, through
 * the base processor's asynchronous send.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

public class ReqGroupsProcessor extends AbstractProcessor<Void, Void> {

    @Override
    public Void doRequest(Void reqData) {
        // 10003 is the data type of the group list
        long timestamp = lastTimestampDb().getDataTimestamp(getUserId(), 10003L);

        Messages.GroupsReq.Builder builder = Messages.GroupsReq.newBuilder();
        // Whatever value the timestamp store returns is passed to the request unchanged.
        builder.setTimestamp(timestamp);

        asynSend(MTCmd.REQ_Groups.getValue(), builder.build());
        return super.doRequest(reqData);
    }
}
