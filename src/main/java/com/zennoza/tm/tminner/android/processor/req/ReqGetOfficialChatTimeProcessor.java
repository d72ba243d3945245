/*
 * Builds a last-chat-time request restricted to official-account contacts and sends it with an
 * AsynContent holding the id. The timestamp comes from the store only when an entry exists;
 * otherwise zero is sent.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.AsynContent;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

public class ReqGetOfficialChatTimeProcessor extends AbstractProcessor<String,Void> {
    /**
     * This counter is separate from the one for ordinary last-chat-time requests; it starts at 0
     * and goes up by one on each call.
     */
    private static int reqId = 0;

    @Override
    public Void doRequest(String source) {
        long dataTimestamp;
        // The stored value is read only if an entry is found for key 3. A missing entry falls back
        // to 0, so a first sync sends lastTimestamp 0.
        if(lastTimestampDb().getDataTimestampExit(source, 3L)){
            dataTimestamp = (long) lastTimestampDb().getDataTimestamp(source, 10007l);
        }else{
            dataTimestamp = 0L;
        }
        Messages.GetLastChatTimeReq.Builder builder = Messages.GetLastChatTimeReq.newBuilder()
                .setLastTimestamp(dataTimestamp)
                .setReqId(reqId++)
                .setRecentContactType(Messages.RecentContactType.OFFICIAL_ACCOUNT);
        String cmd =  MTCmd.REQ_GET_OFFICIAL_LASTCHATTIME.getValue();
        AsynContent content = new AsynContent(cmd,source);
        asynSend(MTCmd.REQ_GET_OFFICIAL_LASTCHATTIME.getValue(), builder.build(),content);
        return super.doRequest(source);
    }
}
