/*
 * Builds and sends a schedule-tip fetch, using one cached time window stored under the fixed key
 * "scheduleTip". On the first call, the upper bound is NTP now, or the later stored "beforeTime"
 * preference. The lower bound is the sync timestamp stored for this user with "scheduleTip" as
 * target, or seven days earlier when none exists. updateScheduleFetchBeforeTimestamp moves the
 * cached upper bound, and resetScheduleFetchTimestamp clears it so the next call recomputes both
 * bounds.
 */
package com.zennoza.tm.tminner.android.processor.req;

import android.content.SharedPreferences;

import com.zennoza.tm.tminner.android.pojo.req.FetchData;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.mtcore.MTSDKCore;
import com.zennoza.tm.tminner.utility.NTPTime;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.HashMap;
import java.util.Map;

public class ReqFetchScheduleTipProcessor  extends AbstractProcessor<String, Void> {
	private final L logger = new L(this.getClass().getSimpleName());
	/**
	 * Holds at most one entry, under the literal key "scheduleTip" used by every method here.
	 */
	private Map<String, FetchData> mapFetchTimestamp = new HashMap<String, FetchData>();

	public static final long SEVEN_DATAS_IN_MILLSECONDS = 7 * 24 * 60 * 60 * 1000L;
	public ReqFetchScheduleTipProcessor(){
		super();
	}

	public void resetScheduleFetchTimestamp(){
		// 重置拉取消息时间戳
		synchronized (mapFetchTimestamp) {
			mapFetchTimestamp.clear();
		}
	}

	/**
	 * Has an effect only after a fetch has created the window; otherwise it logs a warning and
	 * returns.
	 */
	public void updateScheduleFetchBeforeTimestamp(long timestamp){
		logger.debug("set fetch before timestamp " + "scheduleTip" + " ts:" + timestamp);
		synchronized (mapFetchTimestamp) {
			FetchData fd = mapFetchTimestamp.get("scheduleTip");
			if (GeneralUtils.isNull(fd)) {
				logger.warn("can't found Key" + "  " + "scheduleTip" + " for update ts ");
				return;
			}
			fd.setBeforeTimestamp(timestamp);
			mapFetchTimestamp.put("scheduleTip", fd);
		}
	}



	@Override
	public Void doRequest(String objId) {
		// 获取消息
		fetch_request();
		return super.doRequest(objId);
	}

	private void fetch_request(){
		try {
			Messages.FetchScheduleTipMessageReq.Builder msgReq = Messages.FetchScheduleTipMessageReq.newBuilder();

			long beforeTimestamp = NTPTime.now();
			SharedPreferences sharedPreferences = MTSDKCore.getDefault().getAppContext().getSharedPreferences("loginuser", 0);
			Long time = sharedPreferences.getLong("beforeTime",0);
			// A missing preference reads as 0, so NTP now stays the upper bound unless the stored
			// value is later.
			if(beforeTimestamp < time){
				beforeTimestamp = time;
			}


			// 设置起始时间戳
			FetchData fetchData = null;
			synchronized (mapFetchTimestamp) {
				fetchData = mapFetchTimestamp.get("scheduleTip");
			}

			// Example: stored sync timestamp 0 and now = 1,500,000,000,000 give after =
			// 1,499,395,200,000 and before = 1,500,000,000,000.
			if (GeneralUtils.isNull(fetchData)) {
				fetchData = new FetchData(0, 0);
				// The literal "scheduleTip" is used as the target id, so the sync timestamp is
				// shared by all schedule tips of this user.
				long afterTimestamp  = lastTimestampDb().getDataTimestamp(getUserId(), "scheduleTip",
						10104L);

				fetchData.setAfterTimestamp(GeneralUtils.isNullOrZero(afterTimestamp) ? (beforeTimestamp - ReqFetchScheduleTipProcessor.SEVEN_DATAS_IN_MILLSECONDS) : afterTimestamp);

				fetchData.setBeforeTimestamp(beforeTimestamp);
				synchronized (mapFetchTimestamp) {
					mapFetchTimestamp.put("scheduleTip", fetchData);
				}
			}

			logger.debug("req ："+ "scheduleTip"+"  afterts:" + fetchData.getAfterTimestamp()+" beforets:"+fetchData.getBeforeTimestamp());

			// 拉取的个数
			msgReq.setCount(200);
			// 设置时间戳
			msgReq.setAfterTimestamp(fetchData.getAfterTimestamp());
			msgReq.setBeforeTimestamp(fetchData.getBeforeTimestamp());
			// 设置降序
			msgReq.setOrder(Messages.Order.DESC);

			// Only the count, bounds and order are set; this request carries no request id or
			// type.
			asynSend(MTCmd.REQ_FETCH_MESSAGE_SCHEDULE_TIP.getValue(), msgReq.build());
		} catch (Exception e) {
			logger.error("fetch_request " + e);
		}
	}

}
