/*
 * Requests one member's info within one group from a request object holding the user and group
 * ids, and attaches that whole object to the AsynContent. There is no connection check and no
 * exception handling, and receipts go straight to the base handler.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.pojo.req.GroupSingleUserInfoReqData;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.AsynContent;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

public class ReqGroupSingleUserInfoProcessor extends AbstractProcessor<GroupSingleUserInfoReqData,Void> {

    @Override
    public Void doRequest(GroupSingleUserInfoReqData source) {
        request(source);
        return null;
    }

    /**
     * params must not be null. Its ids are copied into the builder, and the object itself travels
     * in the AsynContent.
     */
    private void request(GroupSingleUserInfoReqData params){
        Messages.GroupSingleUserInfoReq.Builder builder = Messages.GroupSingleUserInfoReq.newBuilder();
        builder.setUserId(params.getUserId());
        builder.setGroupId(params.getGroupId());
        String cmd = MTCmd.REQ_GroupSingleUserInfo.getValue();
        asynSend(cmd, builder.build(),new AsynContent(cmd,params));
    }

    @Override
    public boolean onReceipt(TMProtocol protocol) {
        return super.onReceipt(protocol);
    }
}
