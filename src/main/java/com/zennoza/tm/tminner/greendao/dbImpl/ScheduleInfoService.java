/*
 * Stores schedules for each owner and answers range and day lookups. Writes merge into any stored
 * row found by getSchedule, and status changes edit that row in place. The two list queries are
 * raw SQL appended to greenDAO's select on alias T, and each is filtered by a subquery on the
 * show-date table.
 */
package com.zennoza.tm.tminner.greendao.dbImpl;

import com.zennoza.tm.tminner.greendao.dbInf.IScheduleInfoService;
import com.zennoza.tm.tminner.utility.ReflectionUtil;

import greendao.gen.DaoSession;
import greendao.gen.ScheduleInfo;
import greendao.gen.ScheduleInfoDao;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * ScheduleInfo 数据模型 实现. 日程按 userId + svrId 区分; 按日期的查询经由 SCHEDULE_SHOW_DATE
 * 表, 已取消或删除的日程没有显示日期, 所以不会出现在结果里.
 */
public class ScheduleInfoService implements IScheduleInfoService {
    private ScheduleInfoDao dao = null;

    public ScheduleInfoService(DaoSession session) throws Exception {
        if (session == null)
            throw new Exception("can't open greendao with null session");
        dao = session.getScheduleInfoDao();
    }

    @Override
    public void addOrUpdateSchdule(String userId, ScheduleInfo scheduleInfo) {
        // An existing row for the same schedule takes the incoming fields and keeps its key.
        ScheduleInfo t = getSchedule(userId, scheduleInfo.getSvrId());
        if (t != null) {
            ReflectionUtil.copyProperties(scheduleInfo, t);
            scheduleInfo = t;
        }
        dao.insertOrReplace(scheduleInfo);
    }

    /**
     * 修改日程状态(取消/删除), 日程行本身保留
     */
    public void UpdateSchedule(String userId, String svrId, String status) {
        // Unknown ids are ignored, and no row is created just to carry a status.
        ScheduleInfo t = getSchedule(userId, svrId);
        if (t != null) {
            t.setStatus(status);
            dao.update(t);
        }
    }

    public ScheduleInfo getSchedule(String userId, String svrId) {
        QueryBuilder<ScheduleInfo> builder = dao.queryBuilder();
        builder.where(ScheduleInfoDao.Properties.UserId.eq(userId),
                ScheduleInfoDao.Properties.SvrId.eq(svrId));
        // limit(1) keeps unique() from throwing when duplicate rows share a server id.
        builder.limit(1);
        return builder.build().forCurrentThread().unique();
    }

    public ScheduleInfo getScheduleInfoById(String userId, String svrId) {
        return getSchedule(userId, svrId);
    }

    /**
     * 与时间段 [startTime, endTime] (毫秒, 字符串形式) 有交集且仍有显示日期的日程, 按开始时间排序
     */
    public List<ScheduleInfo> getBetweenScheduleInfo(String userId, String startTime, String endTime) {
        // This is an overlap test, so the arguments go in crossed order: endTime is bound to the
        // START_TIME test and startTime to the END_TIME test. For example, for the range 100–200,
        // a schedule spanning 50–150 matches, while one spanning 210–300 does not, because its
        // start 210 is after 200.
        return dao.queryRaw("WHERE T.USER_ID = ? AND T.START_TIME <= ? AND T.END_TIME >= ?"
                        + " AND T.SVR_ID IN (SELECT SVR_ID FROM SCHEDULE_SHOW_DATE WHERE USER_ID = ?)"
                        + " ORDER BY T.START_TIME ASC",
                userId, endTime, startTime, userId);
    }

    /**
     * 指定日期 (yyyy-MM-dd) 需要显示的日程
     */
    public List<ScheduleInfo> getScheduleInfoByDate(String userId, String currentDate) {
        // The date is matched as exact text against SHOW_DATE, so the caller must pass it in the
        // same format as the stored rows.
        return dao.queryRaw("WHERE T.USER_ID = ?"
                        + " AND T.SVR_ID IN (SELECT SVR_ID FROM SCHEDULE_SHOW_DATE WHERE USER_ID = ? AND SHOW_DATE = ?)"
                        + " ORDER BY T.START_TIME ASC",
                userId, userId, currentDate);
    }
}
