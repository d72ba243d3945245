/*
 * Marks a schedule tip message as read by sending the schedule id and server message id. There is
 * no connection check and no timeout entry.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.Map;

public class ReqScheduleTipHasReadProcessor extends AbstractProcessor<Map<String,String>,Void> {
    @Override
    public Void doRequest(Map<String, String> content) {
        String scheduleId = content.get("scheduleId");
        // The key is spelled "svrmsgId" with a lowercase m, unlike the "svrMsgId" key other
        // processors read.
        String svrmsgId = content.get("svrmsgId");

        Messages.ScheduleTipMessageReadReq.Builder builder = Messages.ScheduleTipMessageReadReq.newBuilder();
        builder.setId(scheduleId);
        builder.setSvrMsgId(svrmsgId);

        asynSend(MTCmd.REQ_MESSAGE_SCHEDULE_TIP_HAS_READ.getValue(),
                builder.build());
        return super.doRequest(content);
    }
}
