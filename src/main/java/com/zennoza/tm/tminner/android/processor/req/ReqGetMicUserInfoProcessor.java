/*
 * Requests user info for a target id for the mic status flow. When the link is up and the target
 * is another user, it sends the request and saves the returned request id in shared preferences
 * under "ReqGetMicUserInfoProcessor". When the target is the current user, or the link is down, it
 * posts the mic-status query notice on the bus instead.
 */
package com.zennoza.tm.tminner.android.processor.req;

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

public class ReqGetMicUserInfoProcessor extends AbstractProcessor<String,Void> {

    @Override
    public Void doRequest(String source) {
        if (tcpService().isConnected()&& MTCoreService.isReconnectSuccess()) {
            // A call with the current user's own id never sends anything, and source must not be
            // null because equals is called on it.
            if (!source.equals(getUserId())) {
                Messages.UserInfoReq.Builder builder = Messages.UserInfoReq.newBuilder()
                        .setTargetUserId(source);
                // asynSend returns the request id. Saving it overwrites any earlier value under
                // the same key, so only the latest id survives this call.
                int reqid = asynSend(MTCmd.REQ_USER_INFO.getValue(), builder.build());
                SharepreferenceUtil.putInt(MTSDKCore.getDefault().getAppContext(), "ReqGetMicUserInfoProcessor",reqid);
            } else {
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_QUERY_FRIENDINFO_FOR_MIC_STATUS_TIME)));
            }

        } else {
            //连接断开等情况
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_QUERY_FRIENDINFO_FOR_MIC_STATUS_TIME)));
        }
        return null;
    }
}
