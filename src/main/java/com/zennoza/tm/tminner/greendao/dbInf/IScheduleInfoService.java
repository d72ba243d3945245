/*
 * Declares one operation, which saves a greendao ScheduleInfo under a realLoginId string.
 */
package com.zennoza.tm.tminner.greendao.dbInf;

import greendao.gen.ScheduleInfo;

public interface IScheduleInfoService {

    public void addOrUpdateSchdule(String realLoginId, ScheduleInfo scheduleInfo);
}
