/*
 * Keeps per-user schedule show-date rows in greenDAO, matched by user id, server schedule id and
 * show date. Writes look up the stored row first, so an existing match is reused before
 * insertOrReplace. Reads return a single row, or lists in ascending show-date order capped at 500.
 * Every method uses the DAO taken from the session in the constructor.
 */
package com.zennoza.tm.tminner.greendao.dbImpl;

import com.zennoza.tm.tminner.utility.ReflectionUtil;
import com.prirator.android.lib.util.GeneralUtils;

import greendao.gen.DaoSession;
import greendao.gen.ScheduleShowDate;
import greendao.gen.ScheduleShowDateDao;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * ScheduleShowDate 数据模型 实现
 */
public class ScheduleShowDateService {
    /**
     * Set once in the constructor; every query and write goes through it.
     */
    private ScheduleShowDateDao dao = null;

    /**
     * 外层调用方不应该对这个构造进行判空
     * @param session
     * @throws Exception
     */
    public ScheduleShowDateService(DaoSession session) throws Exception {
        if (session == null)
            throw new Exception("can't open greendao with null session");
        dao = session.getScheduleShowDateDao();
    }

    /**
     * 根据日程内容，变化日志信息
     * @param userId
     * @param scheduleShowDate
     */
    public void addOrUpdateSchdule(String userId, ScheduleShowDate scheduleShowDate) {
        // Looks up the stored row with the same user, server id and show date; null means the
        // incoming object is saved as a new row.
        ScheduleShowDate t = getScheduleShowDate(userId, scheduleShowDate.getSvrId(), scheduleShowDate.getShowDate());
        if (t != null) {
            // When a match exists, the incoming values are copied onto the loaded entity, and that
            // loaded instance is the one written.
            ReflectionUtil.copyProperties(scheduleShowDate, t);
            scheduleShowDate = t;
        }
        dao.insertOrReplace(scheduleShowDate);
    }

    /**
     * 通过svrId查找当前schduleShowDate
     */
    public ScheduleShowDate getScheduleShowDate(String userId, String svrId, String showDate) {
        QueryBuilder<ScheduleShowDate> builder = fillWhere(userId, svrId, showDate);
        // limit(1) keeps unique() from failing when duplicate rows share all three keys; the first
        // row the database returns is used.
        builder.limit(1);
        return builder.unique();
    }

    /**
     * 封装一下where 方便以后复用
     * @param userId
     * @param svrId
     * @param showDate
     * @return
     */
    private QueryBuilder<ScheduleShowDate> fillWhere(String userId, String svrId, String showDate) {
        QueryBuilder<ScheduleShowDate> builder = dao.queryBuilder();
        builder.where(ScheduleShowDateDao.Properties.UserId.eq(userId),
                ScheduleShowDateDao.Properties.SvrId.eq(svrId),
                ScheduleShowDateDao.Properties.ShowDate.eq(showDate));
        return builder;
    }

    /**
     * 根据传入的时间拿时间段内的总数数据
     */
    public List<ScheduleShowDate> getBetweenScheduleShowDate(String userId, String startUTCcTime, String endUTCcTime) {
        QueryBuilder<ScheduleShowDate> builder = dao.queryBuilder();
        // The range is half-open: a row at startUTCcTime is included and a row at endUTCcTime is
        // not. The bounds are strings, so they must use the same format as the stored ShowDate
        // values for the comparison to follow time order.
        builder.where(ScheduleShowDateDao.Properties.UserId.eq(userId),
                ScheduleShowDateDao.Properties.ShowDate.ge(startUTCcTime),
                ScheduleShowDateDao.Properties.ShowDate.lt(endUTCcTime));
        builder.orderAsc(ScheduleShowDateDao.Properties.ShowDate);
        // Results stop at 500 rows, earliest first, so a wide range may return only its earliest
        // part.
        builder.limit(500);
        return builder.build().list();
    }


    /**
     * 删除指定的ScheduleId的变化日期信息
     * @param userId
     * @param svrId
     */
    public void deleteScheduleShowDateById(String userId, String svrId) {
        // Matches every show-date row of this schedule for the user, whatever the date.
        QueryBuilder<ScheduleShowDate> builder = dao.queryBuilder();
        builder.where(ScheduleShowDateDao.Properties.UserId.eq(userId),
                ScheduleShowDateDao.Properties.SvrId.eq(svrId));
        builder.orderAsc(ScheduleShowDateDao.Properties.ShowDate);
        List<ScheduleShowDate> schduleShowDateList = builder.build().list();

        // Each row is deleted one at a time; an empty result deletes nothing.
        if (GeneralUtils.isNotNull(schduleShowDateList) && schduleShowDateList.size() > 0) {
            for (ScheduleShowDate schduleShowDate : schduleShowDateList) {
                dao.delete(schduleShowDate);
            }
        }
    }


    /**
     * 通过UserId和当前的时间（UTC）来查找本地的变化列表
     *
     * @param userId
     * @param currentDate
     * @return
     */
    public List<ScheduleShowDate> getScheduleShowDateByDate(String userId, String currentDate) {
        QueryBuilder<ScheduleShowDate> builder = dao.queryBuilder();
        // Unlike the range query, this has no upper bound: every row on or after currentDate
        // qualifies, still capped at 500 in ascending order.
        builder.where(ScheduleShowDateDao.Properties.UserId.eq(userId),
                ScheduleShowDateDao.Properties.ShowDate.ge(currentDate));
        builder.orderAsc(ScheduleShowDateDao.Properties.ShowDate);
        builder.limit(500);
        List<ScheduleShowDate> schduleShowDateList = builder.build().list();
        return schduleShowDateList;
    }

}
