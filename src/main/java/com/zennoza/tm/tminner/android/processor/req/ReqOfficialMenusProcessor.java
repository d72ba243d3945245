/*
 * Builds an OfficialMenusReq for one official account id and sends it with no timeout context;
 * onReceipt only delegates to the base class.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

/**
 * Description: 查询某个订阅号的菜单项
 */
public class ReqOfficialMenusProcessor extends AbstractProcessor<String, Void> {

    /**
     * 发送请求
     *
     * @param officialId
     * @return
     */
    @Override
    public Void doRequest(String officialId) {

        Messages.OfficialMenusReq.Builder builder = Messages.OfficialMenusReq.newBuilder();
        builder.setOfficialId(officialId);

        // Without an AsynContent, no timeout callback is set up for this send.
        asynSend(MTCmd.REQ_OFFICIAL_MENUS.getValue(), builder.build());

        return super.doRequest(officialId);
    }

    /**
     * Overrides only to delegate, so receipt handling is the same as the base class.
     */
    @Override
    public boolean onReceipt(TMProtocol protocol) {
        return super.onReceipt(protocol);
    }
}
