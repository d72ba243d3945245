/*
 * Requests schedule details by id and registers the request with the shared timeout checker under
 * "GetScheduleInfoReqCheck". If the link or the reconnect is down, it posts a schedule-request
 * failure notice that carries the id, whereas the sibling notices carry only a code. Any exception
 * is printed and logged, and the base doRequest runs afterward in every case.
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
import com.zennoza.tm.tminner.mtcore.MTCoreService;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class ReqGetScheduleInfoProcessor extends AbstractProcessor<String,Void> {
    private final L logger = new L(ReqGetScheduleInfoProcessor.class.getSimpleName());

    @Override
    public Void doRequest(String source) {
        // The try covers both branches, so an exception while posting the failure notice is also
        // absorbed.
        try{
            if (tcpService().isConnected()&& MTCoreService.isReconnectSuccess()) {
                Messages.ScheduleReq.Builder builder = Messages.ScheduleReq.newBuilder();
                builder.setId(source);
                String cmd = MTCmd.REQ_GET_SCHEDULE_INFO.getValue();
                asynSend(cmd, builder.build());
                // Registered after the send and holding the schedule id; the numeric arguments go
                // to AsynContent as they stand.
                AsynContent content = new AsynContent(cmd,30,30,1, source);
                AsynTimeoutChecker.getDefault().addAsynContent("GetScheduleInfoReqCheck",content);
            } else {
                //连接断开等情况
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(source,HandlerMsg.WHAT_GET_SCHEDULE_REQ_FAIL)));
            }
        }catch(Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
        return super.doRequest(source);
    }

}
