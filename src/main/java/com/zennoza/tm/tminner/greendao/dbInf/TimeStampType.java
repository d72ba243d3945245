/*
 * Holds long codes for the kinds of data whose timestamps are stored, and the dataType parameters
 * of ILastTimestampService link here. All codes lie above 10000: the DATA_ kinds use 10001 to
 * 10009 and the FETCH_ kinds use 10100 to 10105, so the two ranges never collide.
 */
package com.zennoza.tm.tminner.greendao.dbInf;

/**
 * 时间戳分类.
 */

@SuppressWarnings("SpellCheckingInspection")
public interface TimeStampType {

    // 消息同步
    long EXTRA_BEGIN = 10000L;

    /**
     * The fetch kinds run consecutively from 10100 up to 10105.
     */
    long FETCH_MESSAGE_FRIEND = 10100L;
    long FETCH_MESSAGE_GROUP = 10101L;
    long FETCH_MESSAGE_OFFICIAL_ACCOUNT = 10102L;
    long FETCH_SCHEDULES = 10103L;
    long FETCH_MESSAGE_SCHEDULES_TIP = 10104L;
    long FETCH_DEVICE_MESSAGE = 10105L;

    //統一化數據最近更新
    long DATA_ACCOUNT = 10001L;

    //時間戳分類 10002-10009
    long DATA_FRIEND_GROUPS = 10002L;
    long DATA_GROUP_LIST = 10003L;
    long DATA_GROUP_USER_INFO = 10004L;
    long DATA_FRIEND_GROUPS_INFO = 10005L;
    long DATA_LAST_CHAT_UPDATE_TIME_FOR_OFFICIAL = 10006L;
    long DATA_LAST_CHAT_UPDATE_TIME = 10007L;
    long DATA_GROUP_DIVIDES = 10008L;
    long DATA_OFFICIAL_UPDATE_TIME = 10009L;

}
