/*
 * Sorts schedule entries by ascending start time and breaks ties by ascending creation time. It
 * logs any error raised while the times are read.
 */
package com.talvino.inner.customCalendar;

import com.prirator.android.lib.capability.log.L;

import greendao.gen.ScheduleInfo;

import java.util.Comparator;

/**
 * Description: 日程表时间比较排序
 */
public class ScheduleInfoComparator implements Comparator<ScheduleInfo> {

    private final L logger = new L(this.getClass().getSimpleName());

    @Override
    public int compare(ScheduleInfo obj1, ScheduleInfo obj2) {
        // A null on either side is treated as equal to the other entry.
        if (obj1 == null || obj2 == null) {
            return 0;
        } else {//升序
            try {
                long time1 = obj1.getStartTime();
                long time2 = obj2.getStartTime();
                if (time1 > time2) {
                    return 1;
                } else if (time1 == time2) {
                    if (obj1.getCreateTime() > obj2.getCreateTime()) {
                        return 1;
                    } else if (obj1.getCreateTime() < obj2.getCreateTime()) {
                        return -1;
                    } else {
                        return 0;
                    }
                } else {
                    return -1;
                }
            } catch (Exception e) {
                e.printStackTrace();
                logger.error(e);
            }
            // Reached only after an exception was caught and logged; the pair is then ordered with
            // obj1 first.
            return -1;
        }
    }
}
