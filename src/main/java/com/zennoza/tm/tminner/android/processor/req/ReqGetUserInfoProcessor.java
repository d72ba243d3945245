/*
 * Requests user info for a target id when the TCP link and the reconnect are both up and the
 * target is not the current user. In the other two cases, it posts the friend-info-for-mic timeout
 * notice on the business bus. Unlike the mic variant, it keeps no request id.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreService;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class ReqGetUserInfoProcessor extends AbstractProcessor<String,Void> {

    @Override
    public Void doRequest(String source) {
        if (tcpService().isConnected() && MTCoreService.isReconnectSuccess()) {
            // A request for one's own id gets the same notice as a dropped link; source must not
            // be null.
            if (!source.equals(getUserId())) {
                Messages.UserInfoReq.Builder builder = Messages.UserInfoReq.newBuilder()
                        .setTargetUserId(source);
                asynSend(MTCmd.REQ_USER_INFO.getValue(), builder.build());
            } else {
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_GET_FRIENDINFO_FOR_MIC_TIMEOUT)));
            }
        } else {
            //连接断开等情况
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_GET_FRIENDINFO_FOR_MIC_TIMEOUT)));
        }
        return null;
    }
}
