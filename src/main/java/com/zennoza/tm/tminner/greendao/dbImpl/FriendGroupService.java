package com.zennoza.tm.tminner.greendao.dbImpl;

import com.zennoza.tm.tminner.greendao.DBHelper;
import com.zennoza.tm.tminner.greendao.dbInf.IFriendGroupService;
import com.zennoza.tm.tminner.utility.ReflectionUtil;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.DaoSession;
import greendao.gen.FriendGroup;
import greendao.gen.FriendGroupDao;
import greendao.gen.FriendRelationship;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Keeps each user's friend groups, and through DBHelper's relationship service also their
 * membership rows. reset replaces both tables from server responses inside one transaction. The
 * lookups by group type return the first matching group's id. getDefaultGroupId and
 * getStrangeGroupid need at least one match. getBlackListGroupId returns an empty string when
 * there is none.
 */
public class FriendGroupService implements IFriendGroupService {
	/**
	 * Kept so that reset can open a transaction across the group and relationship tables.
	 */
	DaoSession daoSession = null;
    FriendGroupDao dao = null;

    /**
     * A null session throws a NullPointerException here.
     */
    public FriendGroupService(DaoSession session) {
    	daoSession = session;
        dao = daoSession.getFriendGroupDao();
    }

    /**
     * runInTx commits the clear and all inserts together. An exception inside it rolls back the
     * whole reset, so the earlier groups survive.
     */
    @Override
    public void reset(final String userId, final List<Messages.FriendGroupRsp> rsps) {
        // 使用事务
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                // Deletes the user's groups and all of the user's relationship rows before
                // anything is inserted.
                clear(userId);
                for (Messages.FriendGroupRsp rsp : rsps) {
                    FriendGroup group = new FriendGroup();
                    group.setUserId(userId);
                    group.setFriendGroupId(rsp.getFriendGroupId());
                    group.setFriendGroupName(rsp.getFriendGroupName());
                    group.setFriendGroupType((long) rsp.getFriendGroupType().getNumber());
                    dao.insert(group);

                    // The relationship service merges on user plus friend user id, so a friend
                    // listed in two groups ends up assigned to the group processed last.
                    for (Messages.FriendStatusRsp fRsp : rsp.getFriendsList()) {
                        FriendRelationship relationship = new FriendRelationship();
                        relationship.setUserId(userId);
                        relationship.setFriendGroupId(rsp.getFriendGroupId());
                        relationship.setFriendUserId(fRsp.getFriendUserId());
                        DBHelper.getDefault().getFriendRelationshipDB().addOrUpdate(relationship);
                    }
                }
            }
        });
    }

    @Override
    public List<FriendGroup> getAll(String userId) {
        return dao.queryBuilder().where(FriendGroupDao.Properties.UserId.eq(userId)).list();
    }

    /**
     * Removes only the group row. Relationship rows that point at the group are left as they are.
     */
    @Override
    public void delete(String userId, String groupId) {
        dao.queryBuilder().where(FriendGroupDao.Properties.UserId.eq(userId), FriendGroupDao.Properties.FriendGroupId.eq(groupId)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    @Override
    public void clear(String userId) {
        dao.queryBuilder().where(FriendGroupDao.Properties.UserId.eq(userId)).buildDelete().executeDeleteWithoutDetachingEntities();
        // Relationship rows are cleared for the whole user as well, not just for groups.
        DBHelper.getDefault().getFriendRelationshipDB().clear(userId);
    }

    /**
     * Requires at least one type "0" group for the user. With none, get(0) throws
     * IndexOutOfBoundsException.
     */
    @Override
    public String getDefaultGroupId(String userId) {
        return dao.queryBuilder().where(FriendGroupDao.Properties.UserId.eq(userId), FriendGroupDao.Properties.FriendGroupType.eq("0")).list().get(0).getFriendGroupId();
    }

    /**
     * Same as getDefaultGroupId but for type "1", with the same requirement of at least one match.
     */
    @Override
    public String getStrangeGroupid(String userId) {
        return dao.queryBuilder().where(FriendGroupDao.Properties.UserId.eq(userId), FriendGroupDao.Properties.FriendGroupType.eq("1")).list().get(0).getFriendGroupId();
    }

    /**
     * Type "2" lookup that returns an empty string instead of throwing when no such group exists.
     */
    @Override
    public String getBlackListGroupId(String userId) {
        List<FriendGroup> list = dao.queryBuilder().where(FriendGroupDao.Properties.UserId.eq(userId), FriendGroupDao.Properties.FriendGroupType.eq("2")).list();
        if (list.size() > 0) {
            FriendGroup group = list.get(0);
            if (GeneralUtils.isNotNull(group)) {
                return group.getFriendGroupId();
            }
        }
        return "";
    }


    /**
     * Matched on user id plus group id. When found, the merged old entity keeps its key, so
     * insertOrReplace overwrites it.
     */
    @Override
    public FriendGroup addOrUpdate(FriendGroup group) {
        QueryBuilder<FriendGroup> queryBuilder  = dao.queryBuilder();
        queryBuilder.where(FriendGroupDao.Properties.UserId.eq(group.getUserId()), FriendGroupDao.Properties.FriendGroupId.eq(group.getFriendGroupId())).limit(1);
        FriendGroup old =queryBuilder.build().unique();
        if (GeneralUtils.isNotNull(old)) {
            ReflectionUtil.copyProperties(group, old);
            group= old;
        }
        dao.insertOrReplace(group);
        return group;
    }

    /**
     * 根据userId和groupId，返回分组类型
     *
     * @param userId 用户标识
     * @param groupId 群组标识
     * @return
     */
    @Override
    public Long getFriendGroupType(String userId, String groupId) {
        // Returns the first matching group's type. The fallback value below is used when no group
        // has that id.
        List<FriendGroup> list = dao.queryBuilder().where(FriendGroupDao.Properties.UserId.eq(userId), FriendGroupDao.Properties.FriendGroupId.eq(groupId)).list();
        if (list.size() > 0) {
            FriendGroup group = list.get(0);
            if (GeneralUtils.isNotNull(group)) {
                return group.getFriendGroupType();
            }
        }
        
        // 默认返回陌生人分组类型
        return 1L;
    }

}
