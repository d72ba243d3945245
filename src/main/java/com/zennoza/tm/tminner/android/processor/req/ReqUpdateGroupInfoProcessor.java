/*
 * Updates a group's name and signature together in one request built from a string map. When
 * connected and reconnected, it sends the request, registers a timeout entry under
 * "UpdateGroupInfoReq" and saves the client id in shared preferences. Because one request carries
 * both fields, the offline branch and onTimeout each post two notices, signature first and then
 * name. onReceipt only delegates to the base class.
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
import com.zennoza.tm.tminner.mtcore.MTSDKCore;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.util.SharepreferenceUtil;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.HashMap;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 更新群信息
 *
 */
public class ReqUpdateGroupInfoProcessor extends AbstractMessageProcessor<HashMap<String, String>, Void> {
    @Override public boolean onReceipt(TMProtocol protocol) {
        return super.onReceipt(protocol);
    }

    @Override public Void doRequest(HashMap<String, String> params) {

        // Requires both a connected socket and a successful reconnect before sending.
        if (tcpService().isConnected() && MTCoreService.isReconnectSuccess()) {
            // "groupId", "groupName" and "groupSignature" must all be non-null. A protobuf setter
            // throws on null, so even an unchanged field has to be supplied.
            Messages.UpdateGroupInfoReq.Builder builder =
                Messages.UpdateGroupInfoReq.newBuilder()
                    .setGroupId(params.get("groupId"))
                    .setGroupName(params.get("groupName"))
                    .setGroupSignature(params.get("groupSignature"));
            String commandName = MTCmd.REQ_UPDATE_GROUP_INFO.getValue();

            int cliId = asynSend(commandName, builder.build());
            // The timeout entry keeps the whole params map and uses 30, 30, 1.
            AsynContent content = new AsynContent(commandName, 30, 30, 1,
                params);
            AsynTimeoutChecker.getDefault().addAsynContent("UpdateGroupInfoReq", content);

            // Stored after registration. Each send overwrites the previous
            // "ReqUpdateGroupInfoCliId".
            SharepreferenceUtil.putInt(MTSDKCore.getDefault().getAppContext(), "ReqUpdateGroupInfoCliId",
                cliId);
        } else {

            // Both notices go out because it is unknown here which field the caller meant to
            // change.
            BizRxBus.getDefault().post(
                new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_UPDATE_GROUP_SIGNATURE_TIMEOUT)));

            BizRxBus.getDefault().post(
                new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_UPDATE_GROUP_NAME_TIMEOUT)));


        }
        return super.doRequest(params);
    }

    @Override public void onTimeout(HashMap<String, String> params) {
        super.onTimeout(params);
        // Mirrors the offline branch, with the signature code first and then the name code.
        BizRxBus.getDefault().post(
            new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_UPDATE_GROUP_SIGNATURE_TIMEOUT)));

        BizRxBus.getDefault().post(
            new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_UPDATE_GROUP_NAME_TIMEOUT)));

    }
}
