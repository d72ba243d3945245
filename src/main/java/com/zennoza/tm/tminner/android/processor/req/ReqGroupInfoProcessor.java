/*
 * Requests the details of one group and sends an AsynContent that pairs the command with the group
 * id. Exceptions are printed and logged, and the call always returns null without calling the base
 * doRequest.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.processor.AsynContent;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.android.processor.resp.AbstractMessageProcessor;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

public class ReqGroupInfoProcessor extends AbstractMessageProcessor<String,Void> {
    private final L logger = new L(ReqGroupInfoProcessor.class.getSimpleName());

    @org.jetbrains.annotations.Nullable
    @Override
    public Void doRequest(@org.jetbrains.annotations.Nullable String source) {
        try {
            Messages.GroupInfoReq.Builder builder = Messages.GroupInfoReq.newBuilder();
            builder.setGroupId(source);

            // The command string is read once and used for both the send and the AsynContent, so
            // the two stay the same.
            String groupInfoCmd = MTCmd.REQ_GroupInfo.getValue();
            asynSend(groupInfoCmd, builder.build(),new AsynContent(groupInfoCmd,source));
        }catch(Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
        return null;
    }
}
