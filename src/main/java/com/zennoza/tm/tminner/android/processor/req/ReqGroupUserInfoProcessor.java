/*
 * Requests a group's member info incrementally, using the timestamp stored for the current user
 * and that group, and attaches the group id in an AsynContent. On success it returns the base
 * doRequest result. On any exception it logs and returns null without calling the base.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.AsynContent;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

public class ReqGroupUserInfoProcessor extends AbstractProcessor<String,Void> {
    private final L logger = new L(ReqGroupUserInfoProcessor.class.getSimpleName());

    @Override
    public Void doRequest(String groupId) {
        try{
            Messages.GroupUserInfoReq.Builder builder = Messages.GroupUserInfoReq.newBuilder();
            builder.setGroupId(groupId);
            // The stored timestamp is looked up by current user id, group id and key 10004, so
            // each user keeps a separate sync point for each group.
            builder.setTimestamp(lastTimestampDb().getDataTimestamp(getUserId(), groupId, 10004l));
            String cmd = MTCmd.REQ_GroupUserInfo.getValue();
            AsynContent content = new AsynContent(cmd,groupId);
            asynSend(cmd, builder.build(),content);
            // The base call is inside the try, so it is skipped when building or sending fails.
            return super.doRequest(groupId);
        }catch(Exception e) {
            e.printStackTrace();
            logger.error(e);
            return null;
        }
    }
}
