/*
 * Sends a join-group request with the caller's group id and timestamp, then registers it with the
 * shared timeout checker. When that entry times out, onTimeout posts a request-timeout model on
 * the event bus.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.pojo.req.JoinGroupData;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.AsynContent;
import com.zennoza.tm.tminner.android.processor.AsynTimeoutChecker;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class ReqJoinGroupProcessor extends AbstractProcessor<JoinGroupData, Void> {
    private final L  logger = new L(getClass().getSimpleName());

    @Override
    public Void doRequest(JoinGroupData reqData) {
        Messages.JoinGroupReq.Builder joinGroupBuilder = Messages.JoinGroupReq.newBuilder();
        joinGroupBuilder.setGroupId(reqData.getGroupId());
        joinGroupBuilder.setTimestamp(reqData.getTimestamp());
        String reqName = MTCmd.REQ_JOIN_GROUP.getValue();
        asynSend(reqName, joinGroupBuilder.build());

        // The content names the command value, but it is added under the checker key AddGroupReq,
        // so any lookup or removal for this request has to use that key rather than the command
        // value.
        AsynContent<JoinGroupData> asynContent = new AsynContent<>(reqName, 30,
                30,
                1,
                reqData);

        AsynTimeoutChecker.getDefault().addAsynContent("AddGroupReq", asynContent);

        return super.doRequest(reqData);
    }

    @Override
    public void onTimeout(JoinGroupData reqData) {
        super.onTimeout(reqData);
        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(1, HandlerMsg.WHAT_REQ_TIME_OUT)));
    }
}
