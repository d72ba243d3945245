/*
 * Stores which friend belongs to which friend group for each user, through greenDAO plus one raw
 * SQL update. addOrUpdate treats the pair of user id and friend user id as unique, so each friend
 * is in only one group at a time. The read methods turn rows into friend id lists or a map from
 * group id to friend ids. getFriendGroupId returns an empty string when no relation exists.
 */
package com.zennoza.tm.tminner.greendao.dbImpl;

import com.zennoza.tm.tminner.greendao.dbInf.IFriendRelationshipService;
import com.zennoza.tm.tminner.utility.ReflectionUtil;
import com.prirator.android.lib.util.GeneralUtils;

import greendao.gen.DaoSession;
import greendao.gen.FriendRelationship;
import greendao.gen.FriendRelationshipDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * FriendGroupService.reset and clear call into this class through DBHelper.
 */
public class FriendRelationshipService implements IFriendRelationshipService {

    private FriendRelationshipDao dao = null;
    private DaoSession session = null;

    /**
     * A null session throws a NullPointerException when the DAO is fetched.
     */
    public FriendRelationshipService(DaoSession session) {
        this.session = session;
        dao = session.getFriendRelationshipDao();
    }

    /**
     * Deletes every relationship of the user in one SQL statement.
     */
    @Override
    public void clear(String userId) {
        dao.queryBuilder().where(FriendRelationshipDao.Properties.UserId.eq(userId)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    @Override
    public void moveTo(String targetGroupId, String sourceGroupId, String userId) {
        String sql = "update FRIEND_RELATIONSHIP set friendGroupId=? where userId=? and friendGroupId=?";
        // The arguments fill the placeholders in the order target, user, source. Because this
        // bypasses the DAO, entities already cached by greenDAO keep their old group id until they
        // are reloaded.
        dao.getDatabase().execSQL(sql, new Object[]{targetGroupId, userId, sourceGroupId});
    }

    @Override
    public FriendRelationship addOrUpdate(FriendRelationship relationship) {
        // If a row exists for the pair, the merged old entity keeps its key. Calling this again
        // for the same friend with another group moves the friend instead of adding a second row.
        QueryBuilder<FriendRelationship> queryBuilder  = dao.queryBuilder();
        queryBuilder.where(FriendRelationshipDao.Properties.UserId.eq(relationship.getUserId()),
                FriendRelationshipDao.Properties.FriendUserId.eq(relationship.getFriendUserId())).limit(1);
        FriendRelationship old =queryBuilder.build().unique();

        if (GeneralUtils.isNotNull(old)) {
            ReflectionUtil.copyProperties(relationship, old);
            relationship= old;
        }
        dao.insertOrReplace(relationship);

        return relationship;
    }

    /**
     * Groups with no members are left out of the map. For example, groups A and B, where only A
     * has friends x and y, give {A=[x, y]}.
     */
    @Override
    public Map<String, List<String>> getFriendRelations(String userId, List<String> groupIds) {
        List<FriendRelationship> list = dao.queryBuilder().where(FriendRelationshipDao.Properties.UserId.eq(userId), FriendRelationshipDao.Properties.FriendGroupId.in(groupIds)).list();
        Map<String, List<String>> map = new HashMap<String, List<String>>();
        for (FriendRelationship relationship : list) {
            String groupId = relationship.getFriendGroupId();
            if (!map.containsKey(groupId)) {
                map.put(groupId, new ArrayList<String>());
            }
            map.get(groupId).add(relationship.getFriendUserId());
        }
        return map;
    }

    /**
     * Returns an empty list when the group has no members.
     */
    @Override
    public List<String> getGroupFriendByUserIdAndGroupId(String userId, String friendGroupId) {
        List<String> list = new ArrayList<String>();
        for (FriendRelationship relationship : dao.queryBuilder().where(FriendRelationshipDao.Properties.UserId.eq(userId),
                FriendRelationshipDao.Properties.FriendGroupId.eq(friendGroupId)).list()) {

            list.add(relationship.getFriendUserId());
        }
        return list;
    }

    @Override
    public boolean isFriend(String userId, String friendId) {
        // Counts the pair's relations but leaves out rows whose group id equals the fixed literal.
        QueryBuilder<FriendRelationship> queryBuilder = dao.queryBuilder();
        queryBuilder.where(FriendRelationshipDao.Properties.UserId.eq(userId),
                FriendRelationshipDao.Properties.FriendUserId.eq(friendId), FriendRelationshipDao.Properties.FriendGroupId.notEq("JEoNf3bcuIA"));
        return queryBuilder.buildCount().count() > 0;
    }

    /**
     * Removes every row for the pair.
     */
    @Override
    public void deleteRelationship(String userId, String friendId) {
        QueryBuilder<FriendRelationship> queryBuilder = dao.queryBuilder();
        queryBuilder.where(FriendRelationshipDao.Properties.UserId.eq(userId), FriendRelationshipDao.Properties.FriendUserId.eq(friendId)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * If several rows exist, the first group is returned. The empty string means no relation
     * exists.
     */
    @Override
    public String getFriendGroupId(String userId, String friendUserId) {
        List<FriendRelationship> list = dao.queryBuilder().where(
                FriendRelationshipDao.Properties.UserId.eq(userId),
                FriendRelationshipDao.Properties.FriendUserId.eq(friendUserId)).list();
        return list != null && list.size() > 0 ? list.get(0).getFriendGroupId() : "";
    }
}
