/*
 * Asks the server to delete a schedule entry named by msgId. With a live TCP link and a successful
 * reconnect it sends DeleteScheduleReq and registers a timeout watch; otherwise it posts
 * WHAT_DELETE_SCHEDULE_FAIL on BizRxBus at once. If the watch expires, onTimeout posts
 * WHAT_DELETE_SCHEDULE_TIME with the same msgId, so listeners can tell an unsent request from an
 * unanswered one.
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
 * 删除代办
 */
public class ReqDeleteScheduleProcessor extends AbstractProcessor<String, Void> {
    private final L logger = new L(this.getClass().getSimpleName());

    @Override
    public Void doRequest(String msgId) {

        try {

            // Both checks must pass; a connected socket whose reconnect has not succeeded still
            // takes the failure path.
            if (tcpService().isConnected() && MTCoreService.isReconnectSuccess()) {
                Messages.DeleteScheduleReq.Builder builder = Messages.DeleteScheduleReq.newBuilder();
                builder.setId(msgId);

                String key = MTCmd.REQ_DELETE_SCHEDULE.getValue();
                asynSend(key, builder.build());
                AsynContent<String> asynContent = new AsynContent<String>(key, 30, 30, 1, msgId);
                // The watch holds the command key and msgId and is filed under the fixed name
                // deleteScheduleReqCheck.
                AsynTimeoutChecker.getDefault().addAsynContent("deleteScheduleReqCheck", asynContent);

            } else {
                BizMtNotice<MessageModel> mtNotice = new BizMtNotice<MessageModel>(MTBIZTYPE.UNKNOWN, new MessageModel(
                        msgId, HandlerMsg.WHAT_DELETE_SCHEDULE_FAIL));
                BizRxBus.getDefault().post(mtNotice);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
        return super.doRequest(msgId);
    }

    @Override
    public void onTimeout(String msgId) {
        BizMtNotice<MessageModel> mtNotice = new BizMtNotice<MessageModel>(MTBIZTYPE.UNKNOWN, new MessageModel(msgId,
                HandlerMsg.WHAT_DELETE_SCHEDULE_TIME));
        // The notice is posted before the base timeout handling runs.
        BizRxBus.getDefault().post(mtNotice);
        super.onTimeout(msgId);
    }

}
