/*
 * Tells the server that an offline file has been fully received, building the request from a
 * parameter map. When the link or the reconnect is down, nothing is sent and no notice is posted.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.mtcore.MTCoreService;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.Map;

public class ReqGetOfflineFileComplete extends AbstractProcessor<Map<String,Object> ,Void> {

    @Override
    public Void doRequest(Map<String,Object>  params) {
        if (tcpService().isConnected() && MTCoreService.isReconnectSuccess()) {
            // Expected keys are fileId, chatId, msgId, meta_str and timestamp. A non-String value
            // fails at the cast, and a null one is rejected by the protobuf setter.
            String fileId = (String) params.get("fileId");
            String chatId = (String) params.get("chatId");
            String msgId = (String) params.get("msgId");
            String metaStr = (String) params.get("meta_str");

            // Unboxing needs a Long here; a null or missing timestamp throws to the caller.
            long timeStamp = (long) params.get("timestamp");

            Messages.GetOfflineFileCompleteReq.Builder builder = Messages.GetOfflineFileCompleteReq.newBuilder();
            builder.setFileId(fileId);
            // The chat id fills the user id field, and msgId fills the server message id field.
            builder.setUserId(chatId);
            builder.setTimestamp(timeStamp);
            builder.setSvrmsgid(msgId);
            builder.setMeta(metaStr);
            asynSend(MTCmd.REQ_OFFLINE_FILE_COMPLETE.getValue(), builder.build());
        }
        return null;
    }
}
