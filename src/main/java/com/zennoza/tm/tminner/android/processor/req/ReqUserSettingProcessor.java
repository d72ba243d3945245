/*
 * Asks the server for a user's settings, sending the last update timestamp that the local settings
 * store holds for that user id.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.AsynContent;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

/**
 * 获取用户个人信息
 */
public class ReqUserSettingProcessor extends AbstractProcessor<String,Void> {

    /**
     * Adds no handling of its own; the base class decides the receipt result.
     */
    @Override
    public boolean onReceipt(TMProtocol msg)
    {
        return super.onReceipt(msg);
    }

    @Override
    public Void doRequest(String userId) {
        long timestamp = userSettingDb().lastUpdateTimsstamp(userId);
        Messages.UserSettingReq.Builder builder = Messages.UserSettingReq.newBuilder();
        builder.setTimestamp(timestamp);
        String cmdName = MTCmd.REQ_USERSETTING.getValue();
        // The user id goes into the AsynContent rather than the request body, which carries only
        // the timestamp.
        asynSend(cmdName,builder.build(), new AsynContent(cmdName,userId));
        return super.doRequest(userId);
    }
}
