/*
 * Builds a last-chat-time request from the data timestamp stored for an id and sends it with an
 * AsynContent that holds the command and that id.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.AsynContent;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

public class ReqGetLastChatTimeProcessor extends AbstractProcessor<String,Void> {
    /**
     * Shared by all instances of the class: each call stamps the request with the current value
     * and then increments it, so ids run 0, 1, 2 and so on.
     */
    private static int reqId = 0;

    @Override
    public Void doRequest(String source) {
        // Reads the value stored for this id under key 10007 and casts it to long; no connection
        // check comes before the send.
        long dataTimestamp = (long) lastTimestampDb().getDataTimestamp(source, 10007l);
        Messages.GetLastChatTimeReq.Builder builder = Messages.GetLastChatTimeReq.newBuilder()
                .setLastTimestamp(dataTimestamp)
                .setReqId(reqId++);
        String cmd = MTCmd.REQ_GETLASTCHATTIME.getValue();
        AsynContent content = new AsynContent(cmd,source);
        asynSend(MTCmd.REQ_GETLASTCHATTIME.getValue(), builder.build(),content);
        return super.doRequest(source);
    }
}
