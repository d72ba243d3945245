/*
 * Sends a revoke request for a server message id and registers a timeout entry under this
 * processor's class name. When the checker fires onTimeout, a revoke-failed notice is posted.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.AsynContent;
import com.zennoza.tm.tminner.android.processor.AsynTimeoutChecker;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.Map;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class ReqRevokeMessageProcessor extends AbstractProcessor<Map<String, Object>, Void> {
    @Override
    public Void doRequest(Map<String, Object> content) {

        // "type" and "timestamp" must be present as Integer and Long. A missing entry makes the
        // unboxing cast throw before anything is sent.
        String svrMsgId = (String) content.get("svrMsgId");
        int type = (int) content.get("type");
        long timestamp = (long) content.get("timestamp");

        Messages.RevokeMessageReq.Builder builder = Messages.RevokeMessageReq.newBuilder();
        builder.setSvrMsgId(svrMsgId);
        // The int is converted through RecentContactType.valueOf, so it must be a number that enum
        // defines.
        builder.setType(Messages.RecentContactType.valueOf(type));
        builder.setTimestamp(timestamp);
        String key = MTCmd.REQ_REVOKEMESSAGE.getValue();
        asynSend(MTCmd.REQ_REVOKEMESSAGE.getValue(), builder.build());
        // The entry holds the original map so that onTimeout receives the same content.
        AsynContent asynContent = new AsynContent<>(key, 30, 10, 1, content);
        AsynTimeoutChecker.getDefault().addAsynContent(ReqRevokeMessageProcessor.class.getSimpleName(), asynContent);

        return super.doRequest(content);
    }

    @Override
    public void onTimeout(Map<String, Object> content) {
        super.onTimeout(content);
        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_NOTIFY_REVOKE_FAIL)));
    }
}
