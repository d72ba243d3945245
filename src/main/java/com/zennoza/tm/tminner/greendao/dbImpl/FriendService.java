/*
 * Stores friend rows for each owning user in greenDAO, with one row per owner and friend user id.
 * Most field updates go through one private helper. It loads that row, applies a lambda and writes
 * the row back, returning the row or null; the boolean updaters turn that into found or not found.
 * updateFriendStatus keeps the row and moves it to the owner's stranger group, found in the
 * friend-group table, while deleteFriend removes the row.
 */
package com.zennoza.tm.tminner.greendao.dbImpl;

import com.zennoza.tm.tminner.greendao.dbInf.IFriendService;
import com.zennoza.tm.tminner.utility.ReflectionUtil;
import com.prirator.android.lib.util.GeneralUtils;

import greendao.gen.DaoSession;
import greendao.gen.Friend;
import greendao.gen.FriendDao;
import greendao.gen.FriendGroup;
import greendao.gen.FriendGroupDao;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * 好友数据库服务类
 */
public class FriendService implements IFriendService {

    /**
     * 好友分组类型: 陌生人
     */
    private static final long FRIEND_GROUP_TYPE_STRANGER = 1L;

    private FriendDao dao = null;
    private FriendGroupDao friendGroupDao = null;

    /**
     * Both DAOs come from the same session. A null session fails here rather than on the first
     * query.
     */
    public FriendService(DaoSession session) throws Exception {
        if (session == null) {
            throw new Exception("can't open greendao with null session");
        }
        dao = session.getFriendDao();
        friendGroupDao = session.getFriendGroupDao();
    }

    @Override
    public boolean updateNickName(String userId, String friendId, String nickName) {
        // Returns false when the friend has no stored row; nothing is inserted in that case.
        return update(userId, friendId, friend -> friend.setUserNickName(nickName)) != null;
    }

    @Override
    public List<Friend> getFriendByFriendGroup(String userId, String friendGroupId) {
        // The group id must match exactly, and the user id condition excludes rows belonging to
        // other owners.
        return dao.queryBuilder().where(FriendDao.Properties.UserId.eq(userId),
                FriendDao.Properties.FriendGroupId.eq(friendGroupId)).list();
    }

    @Override
    public boolean updateRemark(String userId, String friendId, String remark) {
        return update(userId, friendId, friend -> friend.setRemark(remark)) != null;
    }

    @Override
    public boolean updateHead(String userId, String friendId, long headSeq, String headId) {
        return update(userId, friendId, friend -> friend.setUserHeadId(headId)) != null;
    }

    @Override
    public boolean updateSignature(String userId, String friendId, String signature) {
        return update(userId, friendId, friend -> friend.setUserSignature(signature)) != null;
    }

    @Override
    public void addOrUpdate(Friend friend) {
        if (GeneralUtils.isNull(friend)) {
            return;
        }
        // 已有的好友行按 userId + friendUserId 匹配, 非空属性覆盖后按原主键写回
        Friend old = getFriend(friend.getUserId(), friend.getFriendUserId());
        if (old != null) {
            ReflectionUtil.copyProperties(friend, old);
            friend = old;
        }
        dao.insertOrReplace(friend);
    }

    @Override
    public boolean updatePandnetType(String userId, String friendId, String pandnetType) {
        return update(userId, friendId, friend -> friend.setPendantType(pandnetType)) != null;
    }

    @Override
    public boolean friendIsExits(String userId, String friendId) {
        return getFriend(userId, friendId) != null;
    }

    @Override
    public void updateFriendGroupId(String userId, String friendId, String groupId) {
        // Returns nothing, so a missing friend row is not reported to the caller.
        update(userId, friendId, friend -> friend.setFriendGroupId(groupId));
    }

    @Override
    public String getFriendRemake(String userId, String friendId) {
        Friend friend = getFriend(userId, friendId);
        // Returns null both when the friend is unknown and when the remark is unset.
        return friend == null ? null : friend.getRemark();
    }

    /**
     * 删除好友或移到陌生人时调用: 好友行保留, 分组改为该用户的陌生人分组.
     */
    @Override
    public void updateFriendStatus(String userId, String friendId) {
        // limit(1) picks a single stranger group if several exist. If the owner has no stranger
        // group, the friend is left unchanged.
        List<FriendGroup> groups = friendGroupDao.queryBuilder().where(FriendGroupDao.Properties.UserId.eq(userId),
                FriendGroupDao.Properties.FriendGroupType.eq(FRIEND_GROUP_TYPE_STRANGER)).limit(1).list();
        if (groups.isEmpty()) {
            return;
        }
        updateFriendGroupId(userId, friendId, groups.get(0).getFriendGroupId());
    }

    @Override
    public void deleteFriend(String userId, String friendId, String groupId) {
        // All three ids must match, so a friend whose group id has since changed is not deleted.
        // Rows are removed in SQL without detaching cached entities, so Friend objects already
        // loaded stay in memory.
        dao.queryBuilder().where(FriendDao.Properties.UserId.eq(userId),
                FriendDao.Properties.FriendUserId.eq(friendId),
                FriendDao.Properties.FriendGroupId.eq(groupId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    @Override
    public Friend updateFriendCompanyName(String userId, String friendId, String companyName) {
        return update(userId, friendId, friend -> friend.setCompanyName(companyName));
    }

    @Override
    public Friend updateFriendCompanyIdAndStatus(String userId, String friendId, String companyId,
                                                 String status) {
        // Both company fields change in a single write.
        return update(userId, friendId, friend -> {
            friend.setCompanyId(companyId);
            friend.setCompanyStatus(status);
        });
    }

    /**
     * 该用户保存的所有好友行, 包括只因会话而保存的陌生人.
     */
    @Override
    public List<Friend> getAllFriendAndConversations(String userId) {
        return dao.queryBuilder().where(FriendDao.Properties.UserId.eq(userId)).list();
    }

    @Override
    public List<Friend> getFriends(String userId, List<String> userNames) {
        // A null or empty name list returns a new empty list without touching the database.
        if (GeneralUtils.isNullOrEmpty(userNames)) {
            return new ArrayList<Friend>();
        }
        // Matches on user name, not on friend user id.
        return dao.queryBuilder().where(FriendDao.Properties.UserId.eq(userId),
                FriendDao.Properties.UserName.in(userNames)).list();
    }

    @Override
    public void updateNoDisturb(String userId, String friendID, boolean noDisturb) {
        update(userId, friendID, friend -> friend.setNoDisturb(noDisturb));
    }

    /**
     * Applies the change to the stored friend row and writes it back; null when there is none.
     */
    private Friend update(String userId, String friendId, Change change) {
        // change.apply edits the loaded entity and dao.update writes it back by primary key. When
        // there is no row, nothing is created; for example, updateRemark on an unknown friend
        // returns false.
        Friend friend = getFriend(userId, friendId);
        if (friend != null) {
            change.apply(friend);
            dao.update(friend);
        }
        return friend;
    }

    /**
     * A private single-method interface, so each updater can pass its field change as a lambda.
     */
    private interface Change {
        void apply(Friend friend);
    }

    @Override
    public Friend getFriend(String userId, String friendId) {
        QueryBuilder<Friend> qb = dao.queryBuilder();
        qb.where(FriendDao.Properties.UserId.eq(userId), FriendDao.Properties.FriendUserId.eq(friendId));
        // limit(1): 重复行时 unique() 不抛异常
        qb.limit(1);
        // Returns null when no row matches.
        return qb.build().forCurrentThread().unique();
    }

    @Override
    public Friend updateFriendFullName(String userId, String friendId, String fullname) {
        return update(userId, friendId, friend -> friend.setFullName(fullname));
    }
}
