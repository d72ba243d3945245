/*
 * Tells the server that a group file has been downloaded, taking the group id and record id from a
 * parameter map. Build or send errors are printed and logged, and the base doRequest runs
 * afterward.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.Map;

public class ReqGroupFileDownloadCompleteProcessor extends AbstractProcessor<Map<String,Object>,Void> {
    private final L logger = new L(ReqGroupFileDownloadCompleteProcessor.class.getSimpleName());

    @Override
    public Void doRequest(Map<String,Object> params) {
        // The keys are lowercase "recid" and "groupid". These casts sit outside the try, so a
        // non-String value throws to the caller.
        String recid = (String) params.get("recid");
        String groupId = (String) params.get("groupid");
        try{
            Messages.GroupFileDownloadComplete.Builder builder = Messages.GroupFileDownloadComplete.newBuilder();
            // A null group or record id is rejected by the protobuf setter, and the catch below
            // absorbs it.
            builder.setGroupId(groupId);
            builder.setRecId(recid);
            asynSend(MTCmd.REQ_NOTIFY_GROUP_FILE_DOWNLOAD.getValue(), builder.build());
        }catch(Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
        return super.doRequest(params);
    }
}
