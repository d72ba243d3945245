/*
 * Sends a request to transfer a group to another member, reading the group id, member id and
 * timestamp from a parameter map. The request goes out only when the TCP link is up and the last
 * reconnect succeeded. Otherwise a transfer-timeout notice is posted on the bus at once. The
 * client id returned by the send is saved in shared preferences, and the base class's doRequest
 * result is returned on both paths.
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

import java.util.Map;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 转移群组
 *
 */
public class ReqTransferGroupProcessor extends AbstractProcessor<Map<String, Object>, Void> {
    @Override public Void doRequest(Map<String, Object> param) {

        // Both checks must pass. A live socket whose reconnect has not finished is treated the
        // same as being offline.
        if (tcpService().isConnected() && MTCoreService.isReconnectSuccess()) {
            String groupId = (String) param.get("groupId");
            String userId = (String) param.get("groupUserId");
            // The cast and auto-unboxing need a Long under "timestamp". A missing key throws
            // NullPointerException, and an Integer value throws ClassCastException.
            long timestamp = (Long) param.get("timestamp");
            Messages.TransferGroupReq.Builder builder = Messages.TransferGroupReq.newBuilder();
            builder.setGroupId(groupId);
            builder.setUserId(userId);
            builder.setTimestamp(timestamp);
            int cliId = asynSend(MTCmd.REQ_TRANSFER_GROUP.getValue(), builder.build());
            // Each call overwrites the single stored "TransferGroupReqCliId", so only the most
            // recent request's id is kept.
            SharepreferenceUtil.putInt(MTSDKCore.getDefault().getAppContext(), "TransferGroupReqCliId",
                cliId);
        } else {
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_TRANSFER_GROUP_TIMEOUT)));
        }
        return super.doRequest(param);
    }

}
