/*
 * Cancels a schedule by id. When connected, it sends the cancel request and registers a timeout
 * entry with AsynTimeoutChecker under "CancelScheduleReqCheck"; onTimeout then posts
 * WHAT_CANCEl_SCHEDULE_REQ_TIME for that schedule id. A down link posts
 * WHAT_CANCEl_SCHEDULE_REQ_FAIL at once instead. Exceptions are only logged, so a failure while
 * building or sending produces no notice.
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

/**
 * 取消日程
 */
public class ReqCancelScheduleProcessor extends AbstractProcessor<String, Void> {


    private final L logger = new L(getClass().getSimpleName());

    @Override
    public Void doRequest(String scheduleId) {
        try {
            if (tcpService().isConnected() && MTCoreService.isReconnectSuccess()) {
                Messages.CancelScheduleReq.Builder builder = Messages.CancelScheduleReq.newBuilder();
                builder.setId(scheduleId);
                String tag = MTCmd.REQ_CANCEL_SCHEDULE.getValue();
                asynSend(tag, builder.build());
                // The entry is registered only after the send returns, so a send that throws
                // leaves no timeout pending. The schedule id is kept as the entry's payload.
                AsynContent<String> asynContent = new AsynContent<String>(tag, 30, 30, 1, scheduleId);
                AsynTimeoutChecker.getDefault().addAsynContent("CancelScheduleReqCheck", asynContent);
            } else {
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN,new MessageModel(scheduleId, HandlerMsg.WHAT_CANCEl_SCHEDULE_REQ_FAIL)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
        return super.doRequest(scheduleId);
    }

    @Override
    public void onTimeout(String scheduleId) {
        // The notice is posted before the base class handling, the reverse of the order in the
        // add-friend, safe-phone and create-schedule processors.
        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN,new MessageModel(scheduleId, HandlerMsg.WHAT_CANCEl_SCHEDULE_REQ_TIME)));
        super.onTimeout(scheduleId);
    }
}
