/*
 * Builds and sends fetch requests for official-account messages, and keeps one cached time window
 * per official account id. The first fetch for an id takes NTP now, or the later stored
 * "beforeTime" preference, as the upper bound. Its lower bound is the stored sync timestamp for
 * that user and account, or seven days earlier when none exists.
 * updateOfficialFetchBeforeTimestamp moves a cached upper bound, and resetOfficialFetchTimestamp
 * clears all windows so the next fetch recomputes them. The map is guarded by synchronizing on
 * itself.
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

public class ReqFetchOfficialMessageProcessor extends
        AbstractProcessor<String, Void> {

    private final L logger = new L(this.getClass().getSimpleName());
    /**
     * Keyed directly by the official account id passed to doRequest, with no fallback key; a
     * HashMap also accepts a null id as a key.
     */
    private Map<String, FetchData> mapFetchTimestamp = new HashMap<String, FetchData>();
    public static final long SEVEN_DATAS_IN_MILLSECONDS = 7 * 24 * 60 * 60
            * 1000L;

    public void resetOfficialFetchTimestamp() {
        // 重置拉取消息时间戳
        synchronized (mapFetchTimestamp) {
            mapFetchTimestamp.clear();
        }
    }

    /**
     * objId must be the same id later passed to doRequest; ids with no cached window are ignored
     * with a warning.
     */
    public void updateOfficialFetchBeforeTimestamp(String objId, long timestamp) {
        logger.debug("set fetch before timestamp " + objId + " ts:" + timestamp);
        synchronized (mapFetchTimestamp) {
            FetchData fd = mapFetchTimestamp.get(objId);
            if (GeneralUtils.isNull(fd)) {
                logger.warn("can't found Key" + objId + " for update ts ");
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

    private void fetch_request(String officialId) {
        try {
            Messages.FetchOfficialAccountMessageReq.Builder msgReq = Messages.FetchOfficialAccountMessageReq
                    .newBuilder();

            long beforeTimestamp = NTPTime.now();
            SharedPreferences sharedPreferences = MTSDKCore.getDefault().getAppContext().getSharedPreferences("loginuser", 0);
            Long time = sharedPreferences.getLong("beforeTime", 0);
            // The upper bound becomes the later of NTP now and the stored preference, which reads
            // as 0 when absent.
            if (beforeTimestamp < time) {
                beforeTimestamp = time;
            }
            String key = officialId;

            // 设置起始时间戳
            FetchData fetchData = null;
            // The lock covers only the lookup; building the window and inserting it happen after
            // the lock is released.
            synchronized (mapFetchTimestamp) {
                fetchData = mapFetchTimestamp.get(key);
            }

            // Example: no stored sync timestamp and now = 2,000,000,000,000 give after =
            // 1,999,395,200,000 and before = 2,000,000,000,000; a stored non-zero timestamp
            // replaces only the after bound.
            if (GeneralUtils.isNull(fetchData)) {
                fetchData = new FetchData(0, 0);

                // The sync timestamp is looked up per user and per official account, so each
                // account starts from its own last sync point.
                long afterTimestamp = lastTimestampDb().getDataTimestamp(
                        getUserId(), officialId, 10102L);
                fetchData.setAfterTimestamp(GeneralUtils
                        .isNullOrZero(afterTimestamp) ? (beforeTimestamp - ReqFetchOfficialMessageProcessor.SEVEN_DATAS_IN_MILLSECONDS)
                        : afterTimestamp);
                fetchData.setBeforeTimestamp(beforeTimestamp);
                synchronized (mapFetchTimestamp) {
                    mapFetchTimestamp.put(key, fetchData);
                }
            }

            logger.debug("req ： " + officialId + " afterts:"
                    + fetchData.getAfterTimestamp() + " beforets:"
                    + fetchData.getBeforeTimestamp());

            // Unlike FetchMessageReq, this request carries the account id and no type or request
            // id.
            msgReq.setOfficialAccountId(officialId);

            msgReq.setCount(200);

            msgReq.setAfterTimestamp(fetchData.getAfterTimestamp());
            msgReq.setBeforeTimestamp(fetchData.getBeforeTimestamp());

            msgReq.setOrder(Messages.Order.DESC);
            asynSend(MTCmd.REQ_FETCH_OFFICIAL_ACCOUNT.getValue(), msgReq.build());
        } catch (Exception e) {
            logger.error("fetch_request " + e);
        }
    }
}
