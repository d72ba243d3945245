/*
 * Keeps the pinned-conversation rows of each user in the greenDAO TopList table, through a DAO
 * taken from the session at construction. Reads filter by user id. Updates delete the matching
 * rows and then insert the new ones, so repeated calls replace rows instead of adding them.
 */
package com.zennoza.tm.tminner.greendao.dbImpl;

import greendao.gen.DaoSession;
import greendao.gen.TopList;
import greendao.gen.TopListDao;

import java.util.List;

/**
 * 置顶列表: 每个用户每个 targetId 一行
 */
public class TopListService {

    private final TopListDao topListDao;

    /**
     * Fails fast on a null session, since every method needs the DAO taken from it.
     */
    public TopListService(DaoSession session) throws Exception {
        if (session == null) {
            throw new Exception("can't open greendao with null session");
        }
        topListDao = session.getTopListDao();
    }

    /**
     * 获取用户的所有置顶记录
     */
    public List<TopList> getTopList(String userId) {
        return topListDao.queryBuilder().where(TopListDao.Properties.UserId.eq(userId)).build().list();
    }

    /**
     * 用服务器返回的列表替换该用户的全部置顶记录
     */
    public void updateAllTopList(String userId, List<TopList> list) {
        // Deletes every row of the user before the insert, so rows missing from the new list are
        // gone afterwards.
        topListDao.queryBuilder().where(TopListDao.Properties.UserId.eq(userId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        topListDao.insertInTx(list);
    }

    /**
     * 更新单个置顶记录
     */
    public void updateTopList(String userId, TopList topList) {
        // Matches both user id and target id, so the user's other pinned rows stay.
        topListDao.queryBuilder().where(TopListDao.Properties.UserId.eq(userId),
                TopListDao.Properties.TargetId.eq(topList.getTargetId()))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        topListDao.insert(topList);
    }
}
