/*
 * Sends the same group member request as the incremental variant, but always with timestamp 0, so
 * no stored sync point is read. The group id travels in an AsynContent, the base doRequest runs on
 * success, and on any exception the error is logged and null is returned.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.AsynContent;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

public class ReqGroupUserInfoWithZeroTimeProcessor extends AbstractProcessor<String,Void> {
    private final L logger = new L(ReqGroupUserInfoWithZeroTimeProcessor.class.getSimpleName());

    @Override
    public Void doRequest(String groupId) {
        try{
                Messages.GroupUserInfoReq.Builder builder = Messages.GroupUserInfoReq.newBuilder();
                builder.setGroupId(groupId);
                // Zero replaces the stored timestamp; the command is the same REQ_GroupUserInfo
                // used by the incremental request.
                builder.setTimestamp(0);
                String cmd = MTCmd.REQ_GroupUserInfo.getValue();
                AsynContent content = new AsynContent(cmd,groupId);
                asynSend(cmd, builder.build(),content);
                // The base call is inside the try, so it is skipped when building or sending
                // throws.
                return super.doRequest(groupId);
        }catch(Exception e) {
            e.printStackTrace();
            logger.error(e);
            return null;
        }
    }
}
