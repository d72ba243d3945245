/*
 * Sends nothing to the server. It logs the call, posts a notice carrying the VPN web list code on
 * the business bus, then returns through the base doRequest.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.prirator.android.lib.capability.log.L;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class ReqGetVpnWebListProcessor extends AbstractProcessor<Void,Void> {
    private final L logger = new L(ReqGetVpnWebListProcessor.class.getSimpleName());

    @Override
    public Void doRequest(Void source) {
        try{
            logger.info("requsetVpnListProcessor");
            // The notice holds only the message code and no payload.
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_GET_VPN_WEB_LIST)));
        }catch(Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
        return super.doRequest(source);
    }
}
