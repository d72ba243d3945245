/*
 * Requests the list of member ids of a group. Build or send errors are printed and logged, and the
 * base doRequest runs afterward.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

public class ReqGroupUserIdsProcessor extends AbstractProcessor<String,Void> {
    private final L logger = new L(ReqGroupUserIdsProcessor.class.getSimpleName());

    @Override
    public Void doRequest(String groupId) {
        try{
            Messages.GroupUserIdsReq.Builder builder = Messages.GroupUserIdsReq.newBuilder();
            // A null group id is rejected by the protobuf setter and caught below.
            builder.setGroupId(groupId);
            asynSend(MTCmd.REQ_GROUPUSER_IDS.getValue(), builder.build());
        }catch(Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
        return super.doRequest(groupId);
    }
}
