/*
 * Sends an invitation for a list of users to join one group. The receive, timeout, receipt and
 * logging overrides all pass straight to the base processor, so no reply handling of its own
 * happens here.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.pojo.req.InviteJoinGroupData;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.prirator.tm.open.sdk.messages.protobuf.Head;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.google.protobuf.Message;

public class ReqInviteJoinGroupProcessor extends AbstractProcessor<InviteJoinGroupData,Void> {

    @Override
    public void onMessage(TMProtocol protocol) throws Throwable {

        super.onMessage(protocol);
    }

    @Override
    public void onTimeout(InviteJoinGroupData reqData) {
        super.onTimeout(reqData);
    }

    @Override
    public Void doRequest(InviteJoinGroupData reqData) {
        Messages.InviteUserJoinGroupReq.Builder builder = Messages.InviteUserJoinGroupReq.newBuilder();
        builder.setGroupId(reqData.getGroupId());
        // Copies the user ids in list order, one repeated-field entry each. An empty list still
        // sends a request with the group id and no invitees, and duplicate ids are sent as given.
        for (int i = 0; i < reqData.getUserIds().size(); i++) {
            builder.addInvitedUserIds(reqData.getUserIds().get(i));
        }
        asynSend(MTCmd.REQ_INVITE_USER_JOIN_GROUP.getValue(), builder.build());
        return super.doRequest(reqData);
    }

    @Override
    public boolean onReceipt(TMProtocol protocol) {
        return super.onReceipt(protocol);
    }

    @Override
    protected void printReceived(Head.TMHeadMessage head, Message body) {
        super.printReceived(head, body);
    }
}
