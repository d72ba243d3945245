/*
 * Stores and queries GroupDivide rows through a greenDAO session, with every query filtered by
 * user id. The DAO is taken from the session once in the constructor and shared by all methods,
 * while the session is kept so reset can run inside a transaction. reset wipes a user's rows and
 * refills them through addOrUpdateGroupDivide, which merges each item onto any stored row with the
 * same user and group divide id before writing. The lookups read rows by user, type, name or id.
 */
package com.zennoza.tm.tminner.greendao.dbImpl;

import com.zennoza.tm.tminner.greendao.dbInf.IGroupDivideService;
import com.zennoza.tm.tminner.utility.ReflectionUtil;

import greendao.gen.DaoSession;
import greendao.gen.GroupDivide;
import greendao.gen.GroupDivideDao;

import java.util.List;

import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

public class GroupDivideService implements IGroupDivideService {
    private GroupDivideDao dao = null;
    private DaoSession session;

    public GroupDivideService(DaoSession DaoSession) {
        this.session = DaoSession;
        dao = session.getGroupDivideDao();
    }

    /**
     * 删除
     * @param userId
     * @param pkId
     */
    @Override
    public void delete(String userId, String pkId){
        // Rows are matched on both user id and group divide id, so the same id under another user
        // is untouched.
        QueryBuilder<GroupDivide> build = dao.queryBuilder();
        build.where(GroupDivideDao.Properties.UserId.eq(userId),GroupDivideDao.Properties.GroupDivideId.eq(pkId));
        DeleteQuery<GroupDivide> deleteAll = build.buildDelete();
        // This deletes in SQL without removing entities from the DAO's identity scope, so entity
        // objects already loaded for these rows stay cached and can still be returned by later
        // loads.
        deleteAll.executeDeleteWithoutDetachingEntities();
    }

    /**
     * 初始化结构体
     * @param userId 用户id
     * @param gds 树
     */
    @Override
    public void reset(final String userId ,final List<GroupDivide> gds){
        // Running in one transaction means the wipe and every reinsert commit together; if any
        // insert throws, the deletion is rolled back as well.
        session.runInTx(new Runnable() {
            @Override
            public void run() {
                QueryBuilder<GroupDivide> build = dao.queryBuilder();
                build.where(GroupDivideDao.Properties.UserId.eq(userId));
                DeleteQuery<GroupDivide> deleteAll = build.buildDelete();
                deleteAll.executeDeleteWithoutDetachingEntities();

                // Because the user's rows were just deleted, each lookup inside
                // addOrUpdateGroupDivide finds nothing unless gds repeats an id; a repeated id is
                // merged onto the copy inserted earlier in this loop.
                for(GroupDivide gc : gds){
                    addOrUpdateGroupDivide(userId,gc);
                }
            }
        });
    }

    /**
     * 新增和或者修改：类别新增或者修改主表
     * @param userId 用户ID
     * @param gc 类别信息
     */
    @Override
    public void addOrUpdateGroupDivide(String userId, GroupDivide gc){
        GroupDivide tmpdir = null;
        QueryBuilder<GroupDivide> builder = this.dao.queryBuilder();
        builder.where(
                GroupDivideDao.Properties.UserId.eq(userId),
                GroupDivideDao.Properties.GroupDivideId.eq(gc.getGroupDivideId())
        ).limit(1);
        // limit(1) keeps unique() from throwing when several rows share this user and id; with no
        // match it yields null and gc is inserted as given.
        tmpdir = builder.build().unique();

        // When a row for this user and id exists, gc's values are copied onto the loaded entity,
        // and that entity is what gets written back.
        if(tmpdir != null){
            ReflectionUtil.copyProperties(gc,tmpdir);
            gc = tmpdir;
        }
        this.dao.insertOrReplace(gc);
    }

    /**
     * 获取所有的节点
     * @param userId
     * @return
     */
    @Override
    public List<GroupDivide> getAll(String userId) {
        // An empty list is returned when the user has no rows.
        QueryBuilder<GroupDivide> builder = this.dao.queryBuilder();
        builder.where(GroupDivideDao.Properties.UserId.eq(userId));
        return builder.build().list();
    }

    /**
     * 获取基准树
     * @param userId
     * @return
     */
    @Override
    public GroupDivide getDefaultGroupDivide(String userId) {
        // Only a row with type 0 and the exact name "default" qualifies; limit(1) lets unique()
        // return the first of several matches instead of failing.
        Query<GroupDivide> builder = this.dao.queryBuilder()
                .where(
                        GroupDivideDao.Properties.UserId.eq(userId),
                        GroupDivideDao.Properties.GroupDivideType.eq(0),
                        GroupDivideDao.Properties.GroupDivideName.eq("default")
                ).limit(1).build();
        return builder.unique();
    }

    @Override
    public GroupDivide getDefaultGroupDivide(String userId, int divideType) {
        // Returns the user's first row of the given type, or null when none matches.
        return dao.queryBuilder()
                .where(GroupDivideDao.Properties.UserId.eq(userId),
                        GroupDivideDao.Properties.GroupDivideType.eq
                        (divideType)).limit(1).build().unique();
    }


    /**
     * 获取指定节点
     * @param userId 用户的userId
     * @param groupDivideId 指定节点
     * @return List<GroupDivide> 匹配的节点
     */
    @Override
    public List<GroupDivide> getGroupDivideInGroupDivide(String userId, String groupDivideId) {
        // Returns every row with this id for the user, usually zero or one, as a list.
        QueryBuilder<GroupDivide> builder = this.dao.queryBuilder();
        builder.where(GroupDivideDao.Properties.UserId.eq(userId),
                      GroupDivideDao.Properties.GroupDivideId.eq(groupDivideId));
        return builder.build().list();
    }


    @Override
    public GroupDivide addGroupDivide(GroupDivide groupDivide){
        return null;
    }

    @Override
    public void addOrUpdateGroupDivide(String userId, String divideName,int propId){

    }

    @Override
    public void addOrUpdateGroupDivide(String userId, String divideName,String addorupdateGroupDivideName) {

    }

}
