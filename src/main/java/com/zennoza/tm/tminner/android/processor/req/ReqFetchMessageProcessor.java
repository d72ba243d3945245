/*
 * Builds and sends fetch requests for personal or group messages within a time window, and keeps
 * one window per conversation in an in-memory map. On the first fetch for a key, the window's
 * upper bound is the NTP time, or the stored "beforeTime" preference if that is later. Its lower
 * bound is a sync timestamp from lastTimestampDb, or seven days earlier when none is stored. Later
 * fetches reuse the cached window until updateFetchBeforeTimestamp moves its upper bound or
 * resetFetchTimestamp clears every window. All map access synchronizes on the map itself.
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

/**
 * 获取消息
 */
public class ReqFetchMessageProcessor extends AbstractProcessor<String, Void> {
	private final L logger = new L(this.getClass().getSimpleName());
	private static final String KEY_PERSON_MAP = "fetchmessageKey";
	/**
	 * Keyed by group id, or by KEY_PERSON_MAP for personal messages; each value holds the after
	 * and before bounds sent on the next request for that key.
	 */
	private Map<String, FetchData> mapFetchTimestamp = new HashMap<String, FetchData>();
	private int count = 0;

	/**
	 * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms; this is the default gap between the bounds when no
	 * sync timestamp is stored.
	 */
	public static final long SEVEN_DATAS_IN_MILLSECONDS = 7 * 24 * 60 * 60 * 1000L;
	
	public ReqFetchMessageProcessor(){
		super();
	}

	public void resetFetchTimestamp(){
		// 重置拉取消息时间戳
		synchronized (mapFetchTimestamp) {
			mapFetchTimestamp.clear();
		}
	}

	public void updateFetchBeforeTimestamp(String objId, long timestamp){
		// A null or empty id picks the personal key, which matches the key choice in
		// fetch_request.
		String key = GeneralUtils.isNullOrEmpty(objId) ? KEY_PERSON_MAP : objId;
		logger.debug("set fetch before timestamp " + key + " ts:" + timestamp);
		synchronized (mapFetchTimestamp) {
			FetchData fd = mapFetchTimestamp.get(key);
			// Only an existing window is moved; if no fetch has created one for this key yet, the
			// update is dropped with a warning.
			if (GeneralUtils.isNull(fd)) {
				logger.warn("can't found Key" + key + " for update ts ");
				return;
			}
			fd.setBeforeTimestamp(timestamp);
			mapFetchTimestamp.put(objId, fd);
		}
	}

	@Override
	public Void doRequest(String objId) {
		// 获取消息
		fetch_request(objId);
		return super.doRequest(objId);
	}

	private void fetch_request(String objId){
		try {
			Messages.FetchMessageReq.Builder msgReq = Messages.FetchMessageReq.newBuilder();
			// Null becomes an empty string, which the isNullOrEmpty check below treats as a
			// personal fetch.
			if(GeneralUtils.isNull(objId))
				objId = new String("");

			long beforeTimestamp = NTPTime.now();
			SharedPreferences sharedPreferences = MTSDKCore.getDefault().getAppContext().getSharedPreferences("loginuser", 0);
            Long time = sharedPreferences.getLong("beforeTime",0);
            // The upper bound is the later of NTP now and the stored "beforeTime"; a missing
            // preference reads as 0, so it never wins.
            if(beforeTimestamp < time){
                beforeTimestamp = time;
            }

            /* 个人消息使用固定Key，群消息使用群id作为Key */
			boolean objIsGroup = !GeneralUtils.isNullOrEmpty(objId);
			// This key must match the one updateFetchBeforeTimestamp derives, or updates will miss
			// the cached window.
			String key = objIsGroup ? objId : KEY_PERSON_MAP;

			// 设置消息类型
			msgReq.setType(objIsGroup ? Messages.RecentContactType.GROUP
					: Messages.RecentContactType.PERSON);

			// 设置群id
			if (objIsGroup) {
				msgReq.setGroupId(objId);
			}

			// 设置起始时间戳
			FetchData fetchData = null;
			synchronized (mapFetchTimestamp) {
				fetchData = mapFetchTimestamp.get(key);
			}

			// The window is computed only when absent. Example: stored sync timestamp 0 and now =
			// 1,000,000,000,000 give after = 999,395,200,000 and before = 1,000,000,000,000.
			if (GeneralUtils.isNull(fetchData)) {
				fetchData = new FetchData(0, 0);


				if(!objIsGroup){
					// Personal fetches look up the sync timestamp under the user's own id as both
					// owner and target; group fetches use the group id as target with a different
					// type code.
					long afterTimestamp  = lastTimestampDb().getDataTimestamp(getUserId(), getUserId(),
							10100L);
					fetchData.setAfterTimestamp(GeneralUtils.isNullOrZero(afterTimestamp) ? (beforeTimestamp - ReqFetchMessageProcessor.SEVEN_DATAS_IN_MILLSECONDS) : afterTimestamp);
				}else{
					long afterTimestamp  = lastTimestampDb().getDataTimestamp(getUserId(), objId,
							10101L);
					fetchData.setAfterTimestamp(GeneralUtils.isNullOrZero(afterTimestamp) ? (beforeTimestamp - ReqFetchMessageProcessor.SEVEN_DATAS_IN_MILLSECONDS) : afterTimestamp);
				}

				fetchData.setBeforeTimestamp(beforeTimestamp);
				synchronized (mapFetchTimestamp) {
					mapFetchTimestamp.put(key, fetchData);
				}
			}

			logger.debug("req ： "+ objId+" afterts:" + fetchData.getAfterTimestamp()+" beforets:"+fetchData.getBeforeTimestamp());

			// 设置requestid
			msgReq.setReqId(0);
			// 拉取最近消息的个数
			msgReq.setCount(200);
			// 设置时间戳
			msgReq.setAfterTimestamp(fetchData.getAfterTimestamp());
			msgReq.setBeforeTimestamp(fetchData.getBeforeTimestamp());
			// 设置降序
			msgReq.setOrder(Messages.Order.DESC);

			// The send is asynchronous and nothing here waits for the reply; any exception while
			// building or sending is only logged.
			asynSend(MTCmd.REQ_FETCHMESSAGES.getValue(), msgReq.build());
		} catch (Exception e) {
			logger.error("fetch_request " + e);
		}
	}
}
