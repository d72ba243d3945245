/*
 * Plain constants with no code or text attached, unlike the verification enums, so callers compare
 * them directly by identity.
 */
package com.zennoza.tm.tminner.android.processor;

/**
 * 业务操作类型 标识 业务操作常量的类型(当前类型可以为业务类型也可为页面刷新的类型)
 */
public enum MTBIZTYPE {
    UNKNOWN,
    SDK_INIT_COMPLETED,
    RESP_LOGIN, USERSETTTING_UPDATE,
    USER_INFO_UPDATA,
    /**
     * 登录失败
     */
    RSP_LOGIN_FAIL,
    /**
     * 刷新分组
     */
    ALL_FRIEND_GROUPS,
    /**
     * 刷新讨论组分类
     */
    ALL_GROUP_DIVIDES,


    All_OFFICIAL_ACCOUNTS,

    RTC_MODEL;

}
