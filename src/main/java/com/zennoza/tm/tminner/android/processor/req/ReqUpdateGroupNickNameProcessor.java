/*
 * Changes the current user's nickname inside a group. The group id and new nickname come from a
 * map, and the user id comes from getUserId. When connected and reconnected, it sends the request
 * and registers a timeout entry under "UpdateGroupNickNameReq". Otherwise it posts the
 * nickname-timeout notice right away. onTimeout posts that same notice after the base handling.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.AsynContent;
import com.zennoza.tm.tminner.android.processor.AsynTimeoutChecker;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.android.processor.resp.AbstractMessageProcessor;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreService;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.HashMap;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 更新群昵称
 *
 *
 */
public class ReqUpdateGroupNickNameProcessor extends AbstractMessageProcessor<HashMap<String, String>, Void> {

    @Override
    public Void doRequest(HashMap<String, String> params) {
        if (tcpService().isConnected() && MTCoreService.isReconnectSuccess()) {

            // The map key is "groupNickName", not "newGroupNickName". A missing value makes the
            // protobuf setter throw.
            Messages.UpdateGroupNickNameReq.Builder builder =
                    Messages.UpdateGroupNickNameReq.newBuilder()
                    .setGroupId(params.get("groupId"))
                    .setNewGroupNickName(params.get("groupNickName"))
                    .setUserId(getUserId());
            String commandName = MTCmd.REQ_UpdateGroupNickName.getValue();
            // The client id is not kept, unlike the group-info and group-transfer processors.
            asynSend(commandName, builder.build());
            // Uses 30, 30, 1 and carries the params map, like the group-info and group-remark
            // requests.
            AsynContent content = new AsynContent(commandName, 30, 30, 1,
                    params);
            AsynTimeoutChecker.getDefault().addAsynContent("UpdateGroupNickNameReq", content);
        } else {
            BizRxBus.getDefault().post(
                    new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_UPDATE_GROUP_NICKNAME_TIMEOUT)));
        }
        // Reached on both branches, after the send or after the offline notice.
        return super.doRequest(params);
    }

    @Override
    public void onTimeout(HashMap<String, String> params) {
        super.onTimeout(params);
        BizRxBus.getDefault().post(
                new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_UPDATE_GROUP_NICKNAME_TIMEOUT)));
    }
}
