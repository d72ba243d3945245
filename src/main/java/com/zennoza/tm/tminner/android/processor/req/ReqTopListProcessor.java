/*
 * Sends a top-list request for the given user id and returns the base doRequest result; no reply
 * handling happens here.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

public class ReqTopListProcessor extends AbstractProcessor<String, Void> {
    @Override
    public Void doRequest(String userId) {
        Messages.TopListReq req =
            Messages.TopListReq.newBuilder().setUserId(userId).build();
        asynSend(MTCmd.REQ_TOP_LIST.getValue(), req);
        return super.doRequest(userId);
    }
}
