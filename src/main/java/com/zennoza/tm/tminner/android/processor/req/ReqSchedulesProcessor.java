/*
 * Requests schedules starting from the timestamp stored for the current user under a fixed data
 * key. There is no connection check and no timeout entry.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

public class ReqSchedulesProcessor extends AbstractProcessor<String,Void> {

    @Override
    public Void doRequest(String conent) {

        // 写死了 content ：10103
        String userId = MTCoreData.getDefault().getUserid();
        // The timestamp is read before the send, so it reflects whatever the timestamp store last
        // recorded for this user.
        long timestamp = lastTimestampDb().getDataTimestamp(userId,10103L);
        Messages.SchedulesReq.Builder builder = Messages.SchedulesReq.newBuilder().setTimestamp(timestamp);

        asynSend(MTCmd.REQ_SCHEDULES.getValue(), builder.build());
        return super.doRequest(conent);
    }
}
