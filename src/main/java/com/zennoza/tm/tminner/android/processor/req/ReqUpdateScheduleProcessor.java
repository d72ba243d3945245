/*
 * Edits an existing schedule from a map holding a ScheduleInfo and the list of selected user ids.
 * When connected and reconnected, it copies the schedule fields into the request and converts the
 * remind type through a lookup table. It then sends the request and registers a timeout entry.
 * When offline, it posts an update-fail notice. On timeout it posts a different update-time code.
 * Exceptions are logged and the base doRequest still runs.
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
 * 修改日程
 *
 */
public class ReqUpdateScheduleProcessor extends AbstractProcessor<Map<String, Object>, Void> {
	private final L logger = new L(this.getClass().getSimpleName());

	@Override
	public Void doRequest(Map<String, Object> param) {
		ScheduleInfo schedule = (ScheduleInfo) param.get("scheduleInfo");
		// This is a raw, unchecked cast. A list holding non-String elements would only fail later,
		// inside addAllUserIds.
		List<String> selectids = (List) param.get("selectids");

		// The table is rebuilt on every call.
		Map<String, Integer> isuAlarmTime = initializationData();
		// The catch covers a missing schedule, a null field and an unmapped remind type. In each
		// case no notice is posted.
		try {
			if (tcpService().isConnected() && MTCoreService.isReconnectSuccess()) {
				Messages.UpdateScheduleReq.Builder builder = Messages.UpdateScheduleReq.newBuilder();
				builder.setId(schedule.getSvrId());
				builder.setContent(schedule.getContent());
				builder.setEndTime(schedule.getEndTime());
				builder.setStartTime(schedule.getStartTime());
				builder.setTitle(schedule.getTitle());
				// Remind type "3" maps to 15, and ScheduleRemindType.valueOf(15) is sent. A key
				// outside "0" to "5" gives null, and unboxing it throws NullPointerException.
				builder.setRemindType(Messages.ScheduleRemindType.valueOf(isuAlarmTime.get(schedule.getRemindType())));
				builder.addAllUserIds(selectids);
				String commandName = MTCmd.REQ_UPDATE_SCHEDULE.getValue();
				asynSend(commandName, builder.build());
				// 异步超时等待
				AsynContent content = new AsynContent(commandName, 30, 30, 1, param);

				// The entry is registered under the key "CreateScheduleReq" with 30, 30, 1 and the
				// whole param map.
				AsynTimeoutChecker.getDefault().addAsynContent("CreateScheduleReq", content);
			} else {
				BizRxBus.getDefault().post(
						new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_UPDATE_SCHEDULE_FAIL)));
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e);
		}
		return super.doRequest(param);
	}
	@Override
	public void onTimeout(Map<String, Object> object) {
		super.onTimeout(object);
		// This code differs from the offline branch's WHAT_UPDATE_SCHEDULE_FAIL, so listeners can
		// tell the two cases apart.
		BizRxBus.getDefault().post(
				new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_UPDATE_SCHEDULE_TIME)));
	}

	/**
	 * Keys are remind-type strings and values are numbers passed to ScheduleRemindType.valueOf:
	 * "0" is 0, "1" is 5, "2" is 10, "3" is 15, "4" is 30 and "5" is 60.
	 */
	private Map<String, Integer> initializationData(){
		Map<String, Integer> isuAlarmTime = new HashMap();
		isuAlarmTime.put("0", 0);
		isuAlarmTime.put("1", 5);
		isuAlarmTime.put("2", 10);
		isuAlarmTime.put("3", 15);
		isuAlarmTime.put("4", 30);
		isuAlarmTime.put("5", 60);
		return isuAlarmTime;
	}

}
