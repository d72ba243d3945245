/*
 * Sends a friend-remark update built from the "friendUserId" and "newRemark" map entries. Unlike
 * most processors here, it has no connection check, does not store the client id and does not
 * register with AsynTimeoutChecker. onTimeout posts an update-remark timeout notice after the base
 * handling, and onReceipt only delegates.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.android.processor.resp.AbstractMessageProcessor;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.HashMap;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 更新好友备注
 *
 */
public class ReqUpdateFriendRemarkProcessor extends AbstractMessageProcessor<HashMap<String, String>, Void> {
    @Override public boolean onReceipt(TMProtocol protocol) {
        return super.onReceipt(protocol);
    }

    @Override public Void doRequest(HashMap<String, String> params) {
        // Both entries are passed straight to protobuf setters, which throw on null. Both keys
        // must therefore be present.
        Messages.UpdateFriendRemarkReq.Builder builder =
                Messages.UpdateFriendRemarkReq.newBuilder().setFriendUserId(params.get("friendUserId"))
                        .setNewRemark(params.get("newRemark"));
        // The returned client id is discarded.
        asynSend(MTCmd.REQ_UPDATE_FRIEND_REMARK.getValue(), builder.build());
        return super.doRequest(params);
    }

    @Override public void onTimeout(HashMap<String, String> params) {
        super.onTimeout(params);
        BizRxBus.getDefault().post(
                new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_UPDATE_REMARK_TIMEOUT)));
    }
}
