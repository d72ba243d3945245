/*
 * Builds an OfficialAccountReq for one official account id and sends it with asynSend, without
 * registering a timeout context.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

/**
 * Description: 查询单个公众号信息
 */
public class ReqOfficialAccountSingleProcessor extends AbstractProcessor<String, Void> {

    /**
     * 发送请求
     *
     * @param officialAccountId
     * @return
     */
    @Override
    public Void doRequest(String officialAccountId) {

        Messages.OfficialAccountReq.Builder builder = Messages.OfficialAccountReq.newBuilder();
        builder.setOfficialAccountId(officialAccountId);

        // No AsynContent is passed, so onTimeout is never triggered for this request.
        asynSend(MTCmd.REQ_OFFICIAL_SINGLE_ACCOUNT.getValue(), builder.build());

        return super.doRequest(officialAccountId);
    }

}
