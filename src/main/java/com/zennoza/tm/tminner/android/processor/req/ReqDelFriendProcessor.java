/*
 * Removes a friend by sending a delete request with the friend's user id, only while connected and
 * after a successful reconnect. A down link posts WHAT_DELETE_FRIEND_TIME_OUT with that id at
 * once. An exception while building or sending is only logged, and this class registers no timeout
 * entry and has no onTimeout override.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreService;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 解除好友
 */
public class ReqDelFriendProcessor extends AbstractProcessor<String, Void> {

    private final L logger = new L(getClass().getSimpleName());

    @Override
    public Void doRequest(String friendUserId) {
        if (tcpService().isConnected() && MTCoreService.isReconnectSuccess()) {
            try {
                Messages.DeleteFriendReq.Builder builder = Messages.DeleteFriendReq.newBuilder();
                // A null id makes the protobuf setter throw, which the catch only logs.
                builder.setFriendUserId(friendUserId);
                asynSend(MTCmd.REQ_DELFRIEND.getValue(), builder.build());
            } catch (Exception e) {
                e.printStackTrace();
                logger.error(e);
            }
        } else {
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN,new MessageModel(friendUserId, HandlerMsg.WHAT_DELETE_FRIEND_TIME_OUT)));
        }
        return super.doRequest(friendUserId);
    }
}
