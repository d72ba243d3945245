/*
 * Declares one operation, which saves a greendao ScheduleUserInfo under a userId string.
 */
package com.zennoza.tm.tminner.greendao.dbInf;

import greendao.gen.ScheduleUserInfo;

public interface IScheduleUserInfoService {
    public void addOrUpdateSchduleUserInfo(String userId, ScheduleUserInfo userInfo);
}
