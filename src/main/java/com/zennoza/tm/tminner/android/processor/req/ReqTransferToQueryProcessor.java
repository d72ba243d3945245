/*
 * Builds a Transfer2query request from a TransferToQueryBean and the current user's id, then sends
 * it. There is no connection check and no timeout registration. The method returns null directly
 * rather than calling the base doRequest.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.pojo.req.TransferToQueryBean;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

/**
 * 转移会话列表聊天记录
 *
 */
public class ReqTransferToQueryProcessor extends AbstractProcessor<TransferToQueryBean, Void> {
    @Override public Void doRequest(TransferToQueryBean requestBean) {

        // The sender is always the logged-in user from getUserId, not a field of the bean.
        String uid = getUserId();
        long st = requestBean.getStartTime();
        String sourceType = requestBean.getSourceType();
        String sourceId = requestBean.getSourceId();
        String toUser = requestBean.getToUserId();
        Messages.Transfer2queryReq.Builder builder = Messages.Transfer2queryReq.newBuilder();
        builder.setUserId(uid);
        builder.setToUserId(toUser);
        builder.setStartTime(st);
        // The source type and source id are optional and set only when non-empty. The user id,
        // target user and start time are always set, so a null uid or toUser makes the protobuf
        // setter throw.
        if (GeneralUtils.isNotNullOrEmpty(sourceType)) {
            builder.setSourceType(sourceType);
        }
        if (GeneralUtils.isNotNullOrEmpty(sourceId)) {
            builder.setSourceId(sourceId);
        }
        asynSend(MTCmd.REQ_TRANSFER_TO_QUERY.getValue(), builder.build());
        return null;
    }

}
