/*
 * Asks the server for the study center address, optionally passing an original URL, and registers
 * a timeout watch for the request. When the watch expires, the base timeout handling runs first
 * and then a study-center timeout notice is published on BizRxBus. Exceptions while building or
 * sending are only logged.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.AsynContent;
import com.zennoza.tm.tminner.android.processor.AsynTimeoutChecker;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.android.processor.resp.AbstractMessageProcessor;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class ReqStudyCenterUrlProcessor extends AbstractMessageProcessor<String, Void> {
    private final L logger = new L(getClass().getSimpleName());

    // 获取学习中心地址
    @Override
    public Void doRequest(String url) {
        try {
            Messages.StudyCenterUrlReq.Builder req = Messages.StudyCenterUrlReq.newBuilder();
            // A null url leaves the field unset, since protobuf builder setters reject null.
            if(url!=null){
                req.setOriUrl(url);
            }
            asynSend(MTCmd.REQ_STUDY_CENTER_URL.getValue(), req.build());
            
            
            // The watch is registered under the command value itself and carries the url as its
            // parameter.
            AsynContent asyn =
                new AsynContent(MTCmd.REQ_STUDY_CENTER_URL.getValue(), 30,
                    20, 1, url);
            AsynTimeoutChecker.getDefault().addAsynContent(MTCmd.REQ_STUDY_CENTER_URL.getValue(), asyn);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
        return super.doRequest(url);
    }

    @Override
    public void onTimeout(String message) {
        super.onTimeout(message);
        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_STUDY_CENTER_RSP_TIME_OUT)));
    }
}
