/*
 * Forwards an official-account HTTP request that carries a body to the server and registers a
 * timeout entry keyed by the request message's class name. A failure notice is posted when
 * building or sending throws, or when the checker calls onTimeout. The outcome otherwise arrives
 * through other code.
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
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.Map;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 对应 官方账号H5请求
 */

public class ReqSendHttpContentProcessor extends AbstractProcessor<Map<String,Object>,Void> {

    private final L logger = new L(getClass().getSimpleName());

    @Override
    public Void doRequest(Map<String,Object> content) {
        String officialAccountId = (String) content.get("officialAccountId");
        String svrMsgId = (String) content.get("svrMsgId");
        String url = (String) content.get("url");
        // The body is read from the "content" key of the same map that is passed in as content.
        String param = (String) content.get("content");

        try {
                // A null value makes a protobuf setter throw. The catch block logs it and posts the
                // failure notice, since no timeout entry is added.
                Messages.OfficialHttpContentReq.Builder builder = Messages.OfficialHttpContentReq.newBuilder()
                    .setOfficialAccountId(officialAccountId)
                    .setSvrMsgId(svrMsgId)
                    .setUrl(url)
                    .setContent(param);

            String cmd = MTCmd.REQ_OFFICIAL_HTTP_CONTENT_REQ.getValue();

            asynSend(cmd, builder.build());

            // The second number here is 30, where the reset-password and revoke processors pass
            // 10.
            AsynContent asynContent = new AsynContent<>(cmd, 30, 30, 1, content);
            AsynTimeoutChecker.getDefault().addAsynContent(Messages.OfficialHttpContentReq.class.getSimpleName(), asynContent);

        } catch(Exception e) {
            e.printStackTrace();
            logger.error(e);
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_OFFICIAL_HTTP_GET_REQ_FAIL)));
        }


        return super.doRequest(content);
    }

    @Override
    public void onTimeout(Map<String, Object> content) {
        // Here the failure notice is posted before the superclass handling, which is the reverse
        // of the reset-password order.
        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_OFFICIAL_HTTP_GET_REQ_FAIL)));
        super.onTimeout(content);
    }
}
