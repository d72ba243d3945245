/*
 * Requests the group division list with timestamp 0, then returns through the base doRequest.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

public class ReqGroupDividesProcessor extends AbstractProcessor<Void,Void> {

    @Override
    public Void doRequest(Void params) {
        Messages.GroupDividesReq.Builder builder = Messages.GroupDividesReq.newBuilder();
        // Timestamp 0 is sent on every call; no stored value is read and the connection is not
        // checked.
        builder.setTimestamp(0);
        asynSend(MTCmd.REQ_GroupDivides.getValue(), builder.build());
        return super.doRequest(params);
    }
}
