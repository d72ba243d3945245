/*
 * Builds and sends a MY_DEVICE message fetch, using a single cached time window stored under one
 * fixed key. The first call sets the upper bound to NTP now, or to the later stored "beforeTime"
 * preference. It sets the lower bound to a stored sync timestamp, defaulting to seven days before
 * the upper bound. Later calls reuse that window until updateFetchBeforeTimestamp moves its upper
 * bound or resetFetchTimestamp clears it. Lookup, creation and insert share one synchronized
 * block, so concurrent first calls create only one window.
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

public class ReqFetchMyDeviceMessageProcessor extends AbstractProcessor<String, Void> {
	private final L logger = new L(this.getClass().getSimpleName());
	private static final String KEY_DEVICE_MAP = "fetchdevicemessageKey";
	/**
	 * Holds at most one entry, under KEY_DEVICE_MAP.
	 */
	private Map<String, FetchData> mapFetchTimestamp = new HashMap<String, FetchData>();

	public static final long SEVEN_DATAS_IN_MILLSECONDS =  7 * 24 * 60 * 60 * 1000L;

	@Override
	public Void doRequest(String objId) {
		// 获取消息
		fetch_request();
		return super.doRequest(objId);
	}

	public void resetFetchTimestamp(){
		// 重置拉取消息时间戳
		synchronized (mapFetchTimestamp) {
			mapFetchTimestamp.clear();
		}
	}

	public void updateFetchBeforeTimestamp(long timestamp){
		logger.debug("set fetch before timestamp " + KEY_DEVICE_MAP + " ts:" + timestamp);
		synchronized (mapFetchTimestamp) {
			FetchData fd = mapFetchTimestamp.get(KEY_DEVICE_MAP);
			// If no fetch has run since the last reset, there is no window to move and the update
			// is dropped.
			if (GeneralUtils.isNull(fd)) {
				logger.warn("can't found Key" + KEY_DEVICE_MAP + " for update ts ");
				return;
			}
			fd.setBeforeTimestamp(timestamp);
			mapFetchTimestamp.put(KEY_DEVICE_MAP, fd);
		}
	}
	private void fetch_request(){
		try {
			Messages.FetchMessageReq.Builder msgReq = Messages.FetchMessageReq.newBuilder();

			long beforeTimestamp  = NTPTime.now();
			SharedPreferences sharedPreferences = MTSDKCore.getDefault().getAppContext().getSharedPreferences("loginuser", 0);
			Long time = sharedPreferences.getLong("beforeTime",0);
			// A missing "beforeTime" preference reads as 0, so NTP now is kept unless the stored
			// value is later.
			if(beforeTimestamp < time){
				beforeTimestamp = time;
			}
			logger.error("fetch_request1"+beforeTimestamp);
			// 设置起始时间戳
			FetchData fetchData;
			synchronized (mapFetchTimestamp) {
			fetchData = mapFetchTimestamp.get(KEY_DEVICE_MAP);

			// Creating the window inside the same lock as the lookup stops two threads from each
			// inserting their own window.
			if (GeneralUtils.isNull(fetchData)) {
				fetchData = new FetchData(0, 0);
				long afterTimestamp  = lastTimestampDb().getDataTimestamp(getUserId(), getUserId(),
						10105L);
				logger.error("fetch_request2" + afterTimestamp);
				// A null or zero sync timestamp gives a lower bound 604,800,000 ms below the upper
				// bound; otherwise the stored timestamp is used as is.
				fetchData.setAfterTimestamp(GeneralUtils
						.isNullOrZero(afterTimestamp) ? (beforeTimestamp - ReqFetchMyDeviceMessageProcessor.SEVEN_DATAS_IN_MILLSECONDS)
						: afterTimestamp);
				fetchData.setBeforeTimestamp(beforeTimestamp);
				mapFetchTimestamp.put(KEY_DEVICE_MAP, fetchData);
			}
			else{
				logger.error("fetch_request3" + fetchData.getBeforeTimestamp() +"---" + fetchData.getAfterTimestamp());

			}
			}

			// 设置requestid
			msgReq.setReqId(0);
			msgReq.setCount(200);
			msgReq.setType(Messages.RecentContactType.MY_DEVICE);
			// Both bounds come from the cached window, so repeated calls send the same range until
			// it is updated or reset.
			msgReq.setAfterTimestamp(fetchData.getAfterTimestamp());
			msgReq.setBeforeTimestamp(fetchData.getBeforeTimestamp());
			// 设置降序
			msgReq.setOrder(Messages.Order.DESC);

			asynSend(MTCmd.REQ_FETCH_DEVICE_MESSAGES.getValue(), msgReq.build());

		} catch (Exception e) {
			logger.error("fetch_request " + e);
		}

	}

}
