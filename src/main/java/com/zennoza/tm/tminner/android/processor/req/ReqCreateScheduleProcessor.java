/*
 * Creates a schedule from a map holding a ScheduleInfo and the list of invited user ids, turning
 * the stored remind type code into a minute count before sending. When connected, it sends the
 * request and registers a timeout entry keyed "CreateScheduleReq"; when not, it posts
 * WHAT_CREATE_SCHEDULE_FAIL. A timeout posts WHAT_CREATE_SCHEDULE_TIME. Exceptions inside the try
 * block are only logged and post no notice.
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

import greendao.gen.ScheduleInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 创建日程
 */
public class ReqCreateScheduleProcessor extends AbstractProcessor<Map<String, Object>, Void> {


    private final L logger = new L(getClass().getSimpleName());

    @Override
    public Void doRequest(Map<String, Object> param) {
        // Both casts run outside the try block, so a wrong type in the map reaches the caller. The
        // list cast is unchecked and does not check the element type.
        ScheduleInfo scheduleInfo = (ScheduleInfo) param.get("scheduleInfo");
        List<String> selectids = (List<String>) param.get("selectids");
        // A fresh lookup table is built on every call.
        Map<String, Integer> data = initializationData();
        try {
            if (tcpService().isConnected() && MTCoreService.isReconnectSuccess()) {
                Messages.CreateScheduleReq.Builder builder = Messages.CreateScheduleReq.newBuilder();
                builder.setContent(scheduleInfo.getContent());
                builder.setEndTime(scheduleInfo.getEndTime());
                builder.setStartTime(scheduleInfo.getStartTime());
                builder.setTitle(scheduleInfo.getTitle());
                // For example, a remind type of "3" looks up 15 and asks ScheduleRemindType for
                // number 15. A code outside "0" to "5" gives null, and unboxing it throws
                // NullPointerException. The catch only logs that, so nothing is sent and no notice
                // is posted.
                builder.setRemindType(Messages.ScheduleRemindType.valueOf(data.get(scheduleInfo.getRemindType())));
                builder.addAllUserIds(selectids);
                String tag = MTCmd.REQ_CREATE_SCHEDULE.getValue();
                asynSend(tag, builder.build());
                AsynContent<Map<String, Object>> asynContent = new AsynContent<>(tag, 30, 30, 1, param);
                AsynTimeoutChecker.getDefault().addAsynContent("CreateScheduleReq", asynContent);
            } else {
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_CREATE_SCHEDULE_FAIL)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
        return super.doRequest(param);
    }

    @Override
    public void onTimeout(Map<String, Object> param) {
        super.onTimeout(param);
        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN,new MessageModel(HandlerMsg.WHAT_CREATE_SCHEDULE_TIME)));
    }

    // 提醒类型编号 -> 提前提醒的分钟数
    private Map<String, Integer> initializationData() {
        // Keys are strings, so a lookup with a key of another type, such as an Integer 2, finds
        // nothing rather than 10.
        Map<String, Integer> data = new HashMap<String, Integer>();
        data.put("0", 0);
        data.put("1", 5);
        data.put("2", 10);
        data.put("3", 15);
        data.put("4", 30);
        data.put("5", 60);
        return data;
    }
}
