package com.zennoza.tm.tminner.greendao.dbInf;

import greendao.gen.LastTimestamp;

import java.util.List;

/**
 * Sync timestamps keyed by user id and a TimeStampType data type, optionally also by a target id.
 */
public interface ILastTimestampService {

    public void addOrUpdate(LastTimestamp lastTimestamp);

    /**
     * Overload without targetId, next to the documented one below that takes it.
     */
    public long getDataTimestamp(String userId, long dataType);

    /**
     * 动态添加时间戳.
     *
     * @param userId    userId
     * @param targetId  targetId (sessionId/userId/groupId)
     * @param timestamp timestamp
     * @param dataType  {@link TimeStampType}
     */
    public void addOrUpdate(String userId, String targetId, long timestamp, long dataType);

    /**
     * 获取某一个用户 或者 某一个会话下指定数据的时间戳.
     *
     * @param userId   userId
     * @param targetId targetId (sessionId/userId/groupId)
     * @param dataType {@link TimeStampType}
     * @return timestamp
     */
    public long getDataTimestamp(String userId, String targetId, long dataType);

    /**
     * 获取指定数据的时间戳列表.
     *
     * @param dataTypes {@link TimeStampType}
     * @return list
     */
    public List<LastTimestamp> getDataTimestampList(String userId, long... dataTypes);

    /**
     * Same parameters as the two-argument getDataTimestamp.
     */
    public long getDataTimestampByType(String userId, long dataType);

    /**
     * @return true 代表已经拉取过，false代表没拉去过
     */
    public boolean getDataTimestampExit(String userId, long dataType);


}
