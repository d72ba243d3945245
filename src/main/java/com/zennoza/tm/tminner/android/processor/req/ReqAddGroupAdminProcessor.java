/*
 * Asks the server to reset a group's administrators to the given user ids, and records that
 * request's client sequence number in preferences under "SetGroupAdminReqCliId". If the link is
 * down or the last reconnect failed, nothing is sent and a WHAT_ADD_GROUP_ADMIN_TIMEOUT notice
 * with no user id is posted instead.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.pojo.req.AddGroupAdminData;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreService;
import com.zennoza.tm.tminner.mtcore.MTSDKCore;
import com.zennoza.tm.tminner.util.SharepreferenceUtil;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 设置群管理员
 */
public class ReqAddGroupAdminProcessor extends AbstractProcessor<AddGroupAdminData, Void> {

    @Override
    public Void doRequest(AddGroupAdminData param) {
        if (tcpService().isConnected() && MTCoreService.isReconnectSuccess()) {
            Messages.ResetGroupAdminReq.Builder builder = Messages.ResetGroupAdminReq.newBuilder();
            String groupId = param.getGroupId();
            builder.setGroupId(groupId);
            // The whole id list goes in as the new admin set in one call; nothing here checks its
            // size or content.
            builder.addAllNewAdminUserIds(param.getUserIds());
            int clientSeq = asynSend(MTCmd.REQ_ADD_GROUP_ADMIN.getValue(), builder.build());
            // Each call overwrites the stored number, so only the latest request's value is kept.
            // There is no try block, so an exception while building or sending reaches the caller.
            SharepreferenceUtil.putInt(MTSDKCore.getDefault().getAppContext(), "SetGroupAdminReqCliId", clientSeq);
        } else {
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN,new MessageModel(HandlerMsg.WHAT_ADD_GROUP_ADMIN_TIMEOUT)));
        }
        return super.doRequest(param);
    }
}
