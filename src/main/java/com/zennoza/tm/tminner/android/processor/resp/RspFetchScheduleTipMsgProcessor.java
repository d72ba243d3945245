/*
 * Handles one page of the schedule tip fetch reply. It parses the protobuf body, turns each tip
 * into a ScheduleTipMsg kept in MTDtManager memory, and keeps paging while the server reports
 * more. Paging works in two steps: the last message's timestamp is stored on the
 * ReqFetchScheduleTipProcessor, then that same request is issued again, so each reply can start
 * the next fetch. When a reply says nothing more remains, a fetch-end notice goes out on BizRxBus
 * so listeners know the list is complete.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.Pb2DbBean;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.schedule.ScheduleTipMsg;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.CmdWorker;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.android.processor.req.ReqFetchScheduleTipProcessor;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.LastTimestamp;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 日程提醒消息回执
 * 
 */
public class RspFetchScheduleTipMsgProcessor extends AbstractMessageProcessor {

    private final L logger = new L(getClass().getSimpleName());

    @Override
    public void onMessage(TMProtocol data) throws Throwable {
        // If parsing throws, control jumps to the catch, so neither a follow-up request nor the
        // end notice is sent.
        Boolean hasMore = false;
        try {
            Messages.FetchScheduleTipMessageRsp rsp = Messages.FetchScheduleTipMessageRsp
                    .parseFrom(data.getBody());
            printReceived(data.getHead(), rsp);
            hasMore = rsp.getHasMore();
            if (rsp.getMessageCount() > 0) {
                // The cursor is the timestamp of the last message in reply order; with three
                // messages it reads getMessage(2). An empty page skips this whole block, so a
                // reply with hasMore set and no messages requests nothing further.
                long lastTimestamp = rsp.getMessage(rsp.getMessageCount() - 1).getTimestamp();
                // 该值本地维护, 当获取完列表后，重新更新
                if (hasMore) {
                    // The cursor is stored before the request below is sent, so the new value is
                    // in place when the follow-up fetch is issued.
                    ReqFetchScheduleTipProcessor reqFetchSchedule = (ReqFetchScheduleTipProcessor) MTCmd.REQ_FETCH_MESSAGE_SCHEDULE_TIP
                            .getProcessor();
                    reqFetchSchedule.updateScheduleFetchBeforeTimestamp(lastTimestamp);
                }
                // 若还有后续消息, 发送请求
                if (rsp.getHasMore()) {
                    CmdWorker.doRequest((AbstractProcessor) MTCmd.sendProcessor(MTCmd.REQ_FETCH_MESSAGE_SCHEDULE_TIP)
                            .getProcessor(), "");
                }

                // Each tip is copied from the protobuf into a new bean and added to the in-memory
                // store; nothing in this method writes tips to the database.
                for (Messages.ScheduleTipMessage schedule : rsp.getMessageList()) {
                    ScheduleTipMsg bean = new ScheduleTipMsg();
                    Pb2DbBean.toOfficialAccountMsg(bean, schedule);
                    // 存到内存中
                    MTDtManager.getDefault().putScheduleTipInfos(bean);
                }
            }
            // Sent once the last page arrives, including a reply that has no messages and hasMore
            // false.
            if (!hasMore) {
                BizRxBus.getDefault().post(
                        new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_SCHEDULE_TIP_FETCH_END)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
    }

    /**
     * 更新时间戳
     * 
     */
    private void updateFetchScheduleTipTimestamp(long timestamp) {
        // Records a fetch cursor as a LastTimestamp row for this user, with the fixed contact id
        // "scheduleTip" and type code 10104, written through addOrUpdate. Any failure is only
        // logged.
        try {
            LastTimestamp dbLastTimestamp = new LastTimestamp();
            dbLastTimestamp.setContactId("scheduleTip");
            dbLastTimestamp.setTimestamp(timestamp);
            dbLastTimestamp.setUserId(getUserId());
            dbLastTimestamp.setType(10104L);
            lastTimestampDb().addOrUpdate(dbLastTimestamp);
        } catch (Throwable e) {
            e.printStackTrace();
            logger.error(e);
        }
    }

}
