/*
 * Sets the current user's private remark for a group from the "groupId" and "newRemark" map
 * entries. The request is sent only when the socket is connected and the reconnect has succeeded.
 * A timeout entry is then registered under "UpdateGroupRemarkReq". The offline branch and
 * onTimeout post the same group-remark timeout notice, so callers handle one code for both cases.
 * onReceipt only delegates to the base class.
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
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.HashMap;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 更新群备注
 *
 */
public class ReqUpdateGroupRemarkProcessor extends AbstractMessageProcessor<HashMap<String, String>, Void> {
    @Override public boolean onReceipt(TMProtocol protocol) {
        return super.onReceipt(protocol);
    }

    @Override public Void doRequest(HashMap<String, String> params) {

        if (tcpService().isConnected() && MTCoreService.isReconnectSuccess()) {
            // Both values go to protobuf setters that reject null. The remark map key is
            // "newRemark", shared with the friend-remark processor's naming.
            Messages.UpdateGroupRemarkReq.Builder builder =
                Messages.UpdateGroupRemarkReq.newBuilder()
                    .setGroupId(params.get("groupId"))
                    .setNewGroupRemark(params.get("newRemark"));
            String commandName = MTCmd.REQ_UPDATE_GROUP_REMARK.getValue();
            // The client id returned here is not stored.
            asynSend(commandName, builder.build());
            // The entry holds the original params map and uses 30, 30, 1.
            AsynContent content = new AsynContent(commandName, 30, 30, 1,
                params);
            AsynTimeoutChecker.getDefault().addAsynContent("UpdateGroupRemarkReq", content);
        } else {
            // Posted right away when offline, so callers get the timeout code without waiting.
            BizRxBus.getDefault().post(
                new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_UPDATE_GROUP_REMARK_TIMEOUT)));
        }
        return super.doRequest(params);
    }

    @Override public void onTimeout(HashMap<String, String> params) {
        super.onTimeout(params);
        // Posted after the base class's timeout handling.
        BizRxBus.getDefault().post(
            new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_UPDATE_GROUP_REMARK_TIMEOUT)));
    }
}
