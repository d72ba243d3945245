/*
 * Stores per-user schedule participant rows, identified by user id, from-user id and server
 * schedule id. Add, delete and status update all find their target row through getScheduleUserInfo
 * first. As a result, delete and update do nothing when no row matches. Listing a schedule's
 * participants returns up to 500 rows for the user.
 */
package com.zennoza.tm.tminner.greendao.dbImpl;

import com.zennoza.tm.tminner.greendao.dbInf.IScheduleUserInfoService;
import com.zennoza.tm.tminner.utility.ReflectionUtil;

import greendao.gen.DaoSession;
import greendao.gen.ScheduleUserInfo;
import greendao.gen.ScheduleUserInfoDao;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * ScheduleUserInfo 数据模型 实现
 */
public class ScheduleUserInfoService implements IScheduleUserInfoService {
    private ScheduleUserInfoDao dao = null;

    /**
     * 外层调用方不应该对这个构造进行判空
     * @param session
     * @throws Exception
     */
    public ScheduleUserInfoService(DaoSession session) throws Exception {
        if (session == null)
            throw new Exception("can't open greendao with null session");
        dao = session.getScheduleUserInfoDao();
    }

    /**
     * 根据用户信息，变化日志信息
     * @param userId
     * @param scheduleUserInfo
     */
    @Override
    public void addOrUpdateSchduleUserInfo(String userId, ScheduleUserInfo scheduleUserInfo) {
        // Matches on the owning user plus the entity's own from-user id and server id; a found row
        // has the incoming values copied onto it and is saved instead of the new object.
        ScheduleUserInfo t = getScheduleUserInfo(userId, scheduleUserInfo.getFromUserid(), scheduleUserInfo.getSvrId());
        if (t != null) {
            ReflectionUtil.copyProperties(scheduleUserInfo, t);
            scheduleUserInfo = t;
        }
        dao.insertOrReplace(scheduleUserInfo);
    }

    /**
     * 删除指定的schduleUserInfo
     * @param userId
     * @param svrId
     * @param fromUserId
     */
    public void deleteSchduleUserInfo(String userId, String svrId, String fromUserId) {
        // getScheduleUserInfo takes fromUserId before svrId, the reverse of this method's
        // parameter order, so the arguments are passed swapped to line up.
        ScheduleUserInfo scheduleUserInfo = getScheduleUserInfo(userId, fromUserId, svrId);
        if(scheduleUserInfo != null) {
            dao.delete(scheduleUserInfo);
        }
    }

    /**
     * 更新指定的schduleUserInfo的状态
     * @param userId
     * @param svrId
     * @param fromUserId
     */
    public void updateScheduleUserInfo(String userId, String svrId, String fromUserId, boolean status) {
        ScheduleUserInfo scheduleUserInfo = getScheduleUserInfo(userId, fromUserId, svrId);
        if(scheduleUserInfo != null) {
            // Only the status changes in memory; update() is enough because the row was just
            // loaded, so a missing row is never inserted.
            scheduleUserInfo.setStatus(status);
            dao.update(scheduleUserInfo);
        }
    }


    /**
     * 通过svrId查找当前schduleUserInfo
     */
    public ScheduleUserInfo getScheduleUserInfo(String userId, String fromUserId, String svrId) {
        QueryBuilder<ScheduleUserInfo> builder = fillWhere(userId, fromUserId, svrId);
        // limit(1) stops unique() from failing on duplicate rows for the same three keys.
        builder.limit(1);
        return builder.unique();
    }

    /**
     * 封装一下where 方便以后复用
     * @param userId
     * @param fromUserId
     * @param svrId
     * @return
     */
    private QueryBuilder<ScheduleUserInfo> fillWhere(String userId, String fromUserId, String svrId) {
        QueryBuilder<ScheduleUserInfo> builder = dao.queryBuilder();
        builder.where(ScheduleUserInfoDao.Properties.UserId.eq(userId),
                ScheduleUserInfoDao.Properties.FromUserid.eq(fromUserId),
                ScheduleUserInfoDao.Properties.SvrId.eq(svrId));
        return builder;
    }

    /**
     * 通过SvrId拿到该日程下的人员列表
     */
    public List<ScheduleUserInfo> getAllUserByScheduleId(String userId, String svrId) {
        QueryBuilder<ScheduleUserInfo> builder = dao.queryBuilder();
        builder.where(ScheduleUserInfoDao.Properties.UserId.eq(userId),
                ScheduleUserInfoDao.Properties.SvrId.eq(svrId));
        // No order is set, so with more than 500 participants the database decides which rows come
        // back.
        builder.limit(500);
        return builder.build().list();
    }







}
