/*
 * Stores and reads group chats, their member rows and per-group settings for each local account
 * through greenDAO DAOs taken from one DaoSession. Every query filters by the owning account id,
 * passed as userId or myId. Upserts first look up the existing row by account, group and member
 * id, copy the incoming fields onto it with ReflectionUtil, then insertOrReplace the loaded
 * instance. Member removal is soft: rows are disabled and blanked, and most member reads count a
 * null or true enable flag as active. One raw SQL join packs friend remark, group name and head id
 * into each member's deptId as a JSON array.
 */
package com.zennoza.tm.tminner.greendao.dbImpl;

import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.zennoza.tm.tminner.greendao.dbInf.IGroupService;
import com.zennoza.tm.tminner.utility.ReflectionUtil;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.DaoSession;
import greendao.gen.FriendDao;
import greendao.gen.Group;
import greendao.gen.GroupDao;
import greendao.gen.GroupSetting;
import greendao.gen.GroupSettingDao;
import greendao.gen.GroupUser;
import greendao.gen.GroupUserDao;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Implements IGroupService over three DAOs that share one DaoSession, so runInTx on the group
 * DAO's session also covers member and setting writes.
 */
public class GroupService implements IGroupService {
    private GroupDao dao;
    private GroupUserDao userDao;
    private GroupSettingDao settingDao;

    /**
     * DAOs are fetched once here and reused by every method, so the session passed in must outlive
     * this service.
     */
    public GroupService(DaoSession daoSession) {
        this.dao = daoSession.getGroupDao();
        this.userDao = daoSession.getGroupUserDao();
        this.settingDao = daoSession.getGroupSettingDao();
    }

    /**
     * 移除群组
     *
     * @param userId
     * @param groupId
     */
    @Override
    public void delete(String userId, String groupId) {
        // Wraps the single id in a list so one group and its member rows are removed through the
        // same IN-based path as a batch. Setting rows are not touched on this path, unlike
        // deleteGroup.
        List<String> groupIDList = new ArrayList<>();
        groupIDList.add(groupId);
        delete(userId, groupIDList);
    }

    /**
     * 删除群成员
     *
     * @param userId
     * @param groupId
     * @param removeUserId
     */
    @Override
    public List<GroupUser> deleteGroupUser(String userId, String groupId, String removeUserId) {
        // Wraps the single member id in a list and reuses the batch soft-delete, so the return
        // value is the group's remaining active members.
        List<String> removeUserIdList = new ArrayList<>();
        removeUserIdList.add(removeUserId);
        return deleteGroupUserIds(userId, groupId, removeUserIdList);
    }

    /**
     * 删除群成员
     *
     * @param userId
     * @param groupId
     * @param removeUserIds
     */
    @Override
    public List<GroupUser> deleteGroupUser(String userId, String groupId, List<String> removeUserIds) {
        return deleteGroupUserIds(userId, groupId, removeUserIds);
    }

    /**
     * Writes the protobuf number of userType onto each listed member in one transaction. It then
     * returns every member row of the group for this account, including disabled ones, because the
     * final query has no enable filter.
     */
    @Override
    public List<GroupUser> updateGroupUserUserType(String myId, String groupId, List<String> friendUserIds, Messages.UserType userType) {
        List<GroupUser> users = userDao.queryBuilder().where(GroupUserDao.Properties.UserId.eq(myId),
                                                             GroupUserDao.Properties.GroupId.eq(groupId),
                                                             GroupUserDao.Properties.FriendUserId.in(friendUserIds))
                                       .build().forCurrentThread().list();
        for (GroupUser user : users) {
            // The enum's wire number is stored as a Long; an enum value numbered 2 is stored as
            // 2L.
            user.setUserType(Long.valueOf(userType.getNumber()));
        }
        userDao.updateInTx(users);
        return userDao.queryBuilder().where(GroupUserDao.Properties.UserId.eq(myId), GroupUserDao.Properties.GroupId.eq(groupId)).build().forCurrentThread().list();
    }

    /**
     * 增加群设置
     *
     * @param userId
     * @param setting
     */
    @Override
    public void addOrUpdateGroupSetting(String userId, GroupSetting setting) {
        // A null result means no row exists yet, so the caller's object is inserted as given.
        GroupSetting innerSetting = getGroupSetting(userId, setting.getGroupId());
        if (innerSetting != null) {
            // After the copy, the loaded instance is the one written instead of the caller's
            // object, so the existing row is the one replaced.
            ReflectionUtil.copyProperties(setting, innerSetting);
            setting = innerSetting;
        }
        settingDao.insertOrReplace(setting);
    }

    /**
     * 批量增加群设置
     *
     * @param settings
     */
    @Override
    public void addOrUpdateGroupSettings(List<GroupSetting> settings) {
        // Each setting is upserted under the account id held in its own userId field, so one batch
        // may span several accounts.
        for (GroupSetting setting : settings) {
            addOrUpdateGroupSetting(setting.getUserId(), setting);
        }
    }

    /**
     * 得到群设置
     *
     * @param userId
     * @param groupId
     * @return
     */
    @Override
    public GroupSetting getGroupSetting(String userId, String groupId) {
        List<GroupSetting> settings =
                settingDao.queryBuilder().where(GroupSettingDao.Properties.UserId.eq(userId), GroupSettingDao.Properties.GroupId.eq(groupId))
                          .build().forCurrentThread().list();
        // When several rows match, only the first returned by the query is used.
        if (settings == null || settings.isEmpty()) {
            return null;
        }
        return settings.get(0);
    }

    /**
     * 重置群
     *
     * @param userId
     * @param groups
     */
    @Override
    public void resetGroup(final String userId, final List<Group> groups) {
        // The whole comparison and every delete run in one session transaction, so a failure part
        // way rolls back all removals.
        dao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                // Keeps stored groups whose id appears in the given list and deletes the rest.
                // Example: stored A, B, C and a list of [B] deletes A and C. Only group rows are
                // removed; their member and setting rows stay.
                List<Group> allGroups = getAll(userId);
                for (Group group : allGroups) {
                    boolean needClear = true;
                    for (Group makeSureGroup : groups) {
                        // Each group in the given list must have a non-null group id, because
                        // equals is called on it.
                        if (makeSureGroup.getGroupId().equals(group.getGroupId())) {
                            needClear = false;
                            break;
                        }
                    }
                    if (needClear) {
                        dao.queryBuilder().where(GroupDao.Properties.UserId.eq(userId), GroupDao.Properties.GroupId.eq(group.getGroupId()))
                           .buildDelete().executeDeleteWithoutDetachingEntities();
                    }
                }
            }
        });
    }

    /**
     * 得到一个群
     *
     * @param userId
     * @param groupId
     * @return
     */
    @Override
    public Group get(String userId, String groupId) {
        // Returns the first matching row, or null when the account has no such group.
        List<Group> groups = dao.queryBuilder().where(GroupDao.Properties.UserId.eq(userId), GroupDao.Properties.GroupId.eq(groupId)).build()
                                .forCurrentThread().list();
        if (groups == null || groups.isEmpty()) {
            return null;
        }
        return groups.get(0);
    }

    /**
     * 得到所有的群
     *
     * @param userId
     * @return
     */
    @Override
    public List<Group> getAll(String userId) {
        return dao.queryBuilder().where(GroupDao.Properties.UserId.eq(userId))
                  .build().forCurrentThread().list();
    }

    /**
     * 根据群分组Id获取群列表
     *
     * @param userId
     * @param divideGroupId
     * @return
     */
    @Override
    public List<Group> getAll(String userId, String divideGroupId) {
        // Narrows to one divide that are also enabled and whose own status equals the GROUP_ENABLE
        // enum name stored as text.
        return dao.queryBuilder().where(GroupDao.Properties.UserId.eq(userId), GroupDao.Properties.GroupDivideId.eq(divideGroupId),
                                        GroupDao.Properties.GroupEnable.eq(true), GroupDao.Properties.MyGroupStatus.eq(Messages.MyGroupStatus.GROUP_ENABLE.name())
        ).build().forCurrentThread().list();
    }

    /**
     * 获取所有部门群
     *
     * @param userId
     * @param branchId
     * @return
     */
    @Override
    public List<Group> getAllDeptGroup(String userId, String branchId) {
        // Loads the account's enabled department groups in GROUP_ENABLE status, then filters them
        // in memory by branch.
        List<Group> groups = dao.queryBuilder().where(GroupDao.Properties.UserId.eq(userId),
                                                      GroupDao.Properties.GroupCategory.eq("DEPT"),
                                                      GroupDao.Properties.GroupEnable.eq(true),
                                                      GroupDao.Properties.MyGroupStatus.eq(Messages.MyGroupStatus.GROUP_ENABLE.name())
        ).build().forCurrentThread().list();
        // If the query result fails GeneralUtils.isNotNull, the method returns null rather than an
        // empty list.
        if (GeneralUtils.isNotNull(groups)) {
            // No branch id means no filtering, so every enabled department group is returned.
            if (GeneralUtils.isNullOrEmpty(branchId)) {
                return groups;
            }
            // Removes groups whose deptId equals branchId, so the result leaves out that branch.
            // Example: branchId b1 with groups of deptId b1 and b2 keeps only the b2 group.
            for (Iterator<Group> it = groups.iterator(); it.hasNext(); ) {
                if (branchId.equals(it.next().getDeptId())) {
                    it.remove();
                }
            }
            return groups;
        }
        return null;
    }

    /**
     * 得到所有可用的群
     *
     * @param userId
     * @return
     */
    @Override
    public List<Group> getEnableAll(String userId) {
        // Besides the enable flag and GROUP_ENABLE status, it requires a non-null group name, so
        // unnamed rows are left out.
        return dao.queryBuilder().where(GroupDao.Properties.UserId.eq(userId),
                                        GroupDao.Properties.GroupName.isNotNull(),
                                        GroupDao.Properties.GroupEnable.eq(1),
                                        GroupDao.Properties.MyGroupStatus.eq(Messages.MyGroupStatus.GROUP_ENABLE.name()))
                  .build().forCurrentThread().list();
    }

    /**
     * Hard-deletes the groups first, then their member rows, as two separate delete statements.
     * Entities already loaded stay in the DAO's identity scope, because the deletes do not detach
     * them.
     */
    private void delete(String userId, Collection<String> groupIds) {
        dao.queryBuilder().where(GroupDao.Properties.UserId.eq(userId), GroupDao.Properties.GroupId.in(groupIds))
           .buildDelete().executeDeleteWithoutDetachingEntities();
        userDao.queryBuilder().where(GroupUserDao.Properties.UserId.eq(userId), GroupUserDao.Properties.GroupId.in(groupIds))
               .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Soft-deletes members: each matched row gets an empty group nickname and enable false, and
     * all are written in one transaction. Then the group's rows with enable true or null are
     * returned. Example: members u1, u2, u3 and a removal of u2 returns u1 and u3.
     */
    private List<GroupUser> deleteGroupUserIds(String userId, String groupId, Collection<String> userIds) {
        List<GroupUser> groupUsers = userDao.queryBuilder().where(GroupUserDao.Properties.UserId.eq(userId),
                                                                  GroupUserDao.Properties.GroupId.eq(groupId),
                                                                  GroupUserDao.Properties.FriendUserId.in(userIds))
                                            .build().forCurrentThread().list();
        for (GroupUser groupUser : groupUsers) {
            groupUser.setGroupNickName("");
            groupUser.setEnable(false);
        }

        userDao.updateInTx(groupUsers);
        return userDao.queryBuilder().where(GroupUserDao.Properties.UserId.eq(userId), GroupUserDao.Properties.GroupId.eq(groupId))
                      .whereOr(GroupUserDao.Properties.Enable.eq(true), GroupUserDao.Properties.Enable.isNull())
                      .build().forCurrentThread().list();
    }

    /**
     * Collects the group id of every group row stored for the account, in query order.
     */
    private List<String> getAllGroupIds(String userId) {
        List<Group> allGroups = dao.queryBuilder().where(GroupDao.Properties.UserId.eq(userId)).build().forCurrentThread().list();
        List<String> allGroupIds = new ArrayList<>();
        for (Group group : allGroups) {
            allGroupIds.add(group.getGroupId());
        }
        return allGroupIds;
    }

    private List<String> getAllGroupUserIds(String userId, String groupId) {
        List<GroupUser> allGroupUsers = userDao.queryBuilder().where(GroupUserDao.Properties.UserId.eq(userId),
                                                                     GroupUserDao.Properties.GroupId.eq(groupId))
                                               .build().forCurrentThread().list();
        List<String> allUserIds = new ArrayList<>();
        return allUserIds;
    }

    /**
     * Returns null for null input, otherwise the instance that was written, which is the loaded
     * row when one already existed.
     */
    @Override
    public Group addOrUpdateGroup(Group group) {
        if (group == null) {
            return null;
        }
        // Looks up the existing row by account and group id; limit(1) keeps unique() to at most
        // one result.
        Group innerGroup = dao.queryBuilder().where(GroupDao.Properties.UserId.eq(group.getUserId()), GroupDao.Properties.GroupId.eq(group.getGroupId())).limit(1).build()
                              .forCurrentThread().unique();
        if (innerGroup != null) {
            // The caller's object gets the stored primary key before the copy, so any id copied
            // across matches the existing row and insertOrReplace replaces it.
            group.setId(innerGroup.getId());
            ReflectionUtil.copyProperties(group, innerGroup);
            // A null or empty remark in the input clears the stored remark to an empty string,
            // whatever the reflective copy did.
            if (GeneralUtils.isNullOrEmpty(group.getGroupRemark())) {
                innerGroup.setGroupRemark("");
            }

            // A non-null signature is written explicitly; a null one leaves whatever the copy left
            // on the stored row.
            if (null != group.getGroupSignature()) {
                innerGroup.setGroupSignature(group.getGroupSignature());
            }

            group = innerGroup;
        }
        // Inserts when no row was found, otherwise replaces the existing row by its primary key.
        dao.insertOrReplace(group);
        return group;
    }

    @Override
    public void addOrUpdateGroups(List<Group> groups) {
        for (Group group : groups) {
            addOrUpdateGroup(group);
        }
    }

    /**
     * Synchronized so lookup and write are not interleaved by concurrent calls on this instance. A
     * member that was soft-deleted is re-enabled when upserted again.
     */
    @Override
    public synchronized void addOrUpdateGroupUser(GroupUser groupUser) {
        if (groupUser == null) {
            return;
        }
        // The lookup key is account, group and member id; a null result means a new member row is
        // inserted.
        GroupUser innerGroupUser = getGroupUser(groupUser.getUserId(), groupUser.getGroupId(), groupUser.getFriendUserId());
        if (innerGroupUser != null) {
            groupUser.setId(innerGroupUser.getId());
            ReflectionUtil.copyProperties(groupUser, innerGroupUser);
            innerGroupUser.setEnable(true);

            // A null or empty nickname in the input clears the stored one to an empty string
            // instead of keeping the old value.
            if (groupUser.getUserNickname() == null || groupUser.getUserNickname().isEmpty()) {
                innerGroupUser.setUserNickname("");
            }
            if (groupUser.getGroupNickName() == null || groupUser.getGroupNickName().isEmpty() || groupUser.getGroupNickName().equals("")) {
                innerGroupUser.setGroupNickName("");
            }
            groupUser = innerGroupUser;
        }
        userDao.insertOrReplace(groupUser);
    }

    /**
     * 获取群成员
     *
     * @param userId
     * @param groupId
     * @param friendUserId
     */
    @Override
    public GroupUser getGroupUser(String userId, String groupId, String friendUserId) {
        // Matches on account, group and member id regardless of the enable flag, so soft-deleted
        // members are returned too; the first match is used.
        List<GroupUser> users = userDao.queryBuilder().where(GroupUserDao.Properties.UserId.eq(userId), GroupUserDao.Properties.GroupId.eq(groupId), GroupUserDao.Properties.FriendUserId.eq(friendUserId))
                                       .build().list();
        if (users == null || users.isEmpty()) {
            return null;
        }
        return users.get(0);
    }

    /**
     * 获得所有群成员
     *
     * @param userId
     * @return
     */
    @Override
    public List<GroupUser> getAllGroupUser(String userId) {
        // Returns every member row of the account across all groups, disabled rows included.
        return userDao.queryBuilder().where(GroupUserDao.Properties.UserId.eq(userId)).build().list();
    }

    /**
     * 多个群中查人
     *
     * @param userId
     * @param friendUserId
     * @return
     */
    @Override
    public GroupUser getGroupUser(String userId, String friendUserId) {
        // Finds the member in any group of the account and returns the first match, so which
        // group's row comes back depends on query order.
        List<GroupUser> users = userDao.queryBuilder().where(GroupUserDao.Properties.UserId.eq(userId),
                                                             GroupUserDao.Properties.FriendUserId.eq(friendUserId))
                                       .build().list();
        if (users == null || users.isEmpty()) {
            return null;
        }
        return users.get(0);
    }

    /**
     * Each element takes the synchronized single upsert on its own, so the lock is held per
     * member, not for the whole batch.
     */
    @Override
    public void addOrUpdateGroupUser(List<GroupUser> groupUsers) {
        for (GroupUser groupUser : groupUsers) {
            addOrUpdateGroupUser(groupUser);
        }
    }

    /**
     * 获得所有群成员
     *
     * @param userId
     * @param groupId
     * @return
     */
    @Override
    public List<GroupUser> getAllGroupUsers(String userId, String groupId) {
        // Active members only: a null enable flag counts as active, since rows that were never
        // soft-deleted may not have it set.
        return userDao.queryBuilder().where(GroupUserDao.Properties.UserId.eq(userId), GroupUserDao.Properties.GroupId.eq(groupId))
                      .whereOr(GroupUserDao.Properties.Enable.isNull(), GroupUserDao.Properties.Enable.eq(true)).distinct()
                      .build().forCurrentThread().list();
    }

    /**
     * 获得所有群成员,根据部门id
     *
     * @param userId
     * @param groupId
     * @param deptId
     * @return
     */
    @Override
    public List<GroupUser> getAllDeptGroupUsers(String userId, String groupId, String deptId) {
        // Same active-member rule, further narrowed to one department id within the group.
        return userDao.queryBuilder().where(GroupUserDao.Properties.UserId.eq(userId), GroupUserDao.Properties.GroupId.eq(groupId), GroupUserDao.Properties.DeptId.eq(deptId))
                      .whereOr(GroupUserDao.Properties.Enable.isNull(), GroupUserDao.Properties.Enable.eq(true)).build().forCurrentThread().list();
    }

    /**
     * 获得所有群成员 根据群组id
     *
     * @param userId
     * @param groupId
     * @return
     */
    @Override
    public List<GroupUser> getAllDeptGroupUsersByGroupId(String userId, String groupId) {
        // Same active-member query as getAllGroupUsers, but without distinct.
        return userDao.queryBuilder().where(GroupUserDao.Properties.UserId.eq(userId), GroupUserDao.Properties.GroupId.eq(groupId))
                      .whereOr(GroupUserDao.Properties.Enable.isNull(), GroupUserDao.Properties.Enable.eq(true)).build().forCurrentThread().list();
    }

    /**
     * 获得部分群成员
     *
     * @param userId
     * @param groupId
     * @param limit
     * @return
     */
    @Override
    public List<GroupUser> getPartGroupUsers(String userId, String groupId, int limit) {
        // Returns at most limit active members; with no ordering, which rows come back depends on
        // the database. Example: limit 9 on a 20-member group returns 9 rows.
        return userDao.queryBuilder().where(GroupUserDao.Properties.UserId.eq(userId), GroupUserDao.Properties.GroupId.eq(groupId))
                      .whereOr(GroupUserDao.Properties.Enable.isNull(), GroupUserDao.Properties.Enable.eq(true))
                      .limit(limit).build().forCurrentThread().list();
    }

    /**
     * 删除一个群
     *
     * @param userId
     * @param groupId
     * @return
     */
    @Override
    public Group deleteGroup(String userId, String groupId) {
        // 删除所有群成员
        userDao.queryBuilder().where(GroupUserDao.Properties.UserId.eq(userId), GroupUserDao.Properties.GroupId.eq(groupId))
               .buildDelete().executeDeleteWithoutDetachingEntities();
        // 删除群设置
        settingDao.queryBuilder().where(GroupSettingDao.Properties.UserId.eq(userId), GroupSettingDao.Properties.GroupId.eq(groupId))
                  .buildDelete().executeDeleteWithoutDetachingEntities();

        // Members and settings are already gone at this point even if no group row is found, in
        // which case null is returned.
        List<Group> groups = dao.queryBuilder().where(GroupDao.Properties.UserId.eq(userId), GroupDao.Properties.GroupId.eq(groupId)).build()
                                .forCurrentThread().list();
        if (groups != null && !groups.isEmpty()) {
            Group group = groups.get(0);
            if (group != null) {
                // Unlike the query-based deletes, dao.delete also removes the entity from the
                // session's identity scope; the deleted object is returned to the caller.
                dao.delete(group);
                return group;
            }
        }
        return null;
    }

    /**
     * 更新群组的我的群状态
     *
     * @param userId
     * @param groupId
     * @param myGroupStatus
     */
    @Override
    public Group updateGroupStatusOfMine(String userId, String groupId, String myGroupStatus) {
        // Updates the first matching group's status string and returns it, or null when none
        // exists.
        List<Group> groups = dao.queryBuilder().where(GroupDao.Properties.UserId.eq(userId), GroupDao.Properties.GroupId.eq(groupId)).build()
                                .forCurrentThread().list();
        if (groups != null && !groups.isEmpty()) {
            Group group = groups.get(0);
            if (group != null) {
                // myGroupStatus must be non-null, because equals is called on it to detect the
                // kicked status.
                group.setMyGroupStatus(myGroupStatus);
                // 被移出群时 清除备注信息
                if (myGroupStatus.equals(Messages.MyGroupStatus.GROUP_KICKED.name())) {
                    // Example: a status equal to GROUP_KICKED.name() saves the new status together
                    // with an empty remark.
                    group.setGroupRemark("");
                }
                dao.update(group);
                return group;
            }
        }
        return null;
    }

    /**
     * 更新群分组
     *
     * @param userId
     * @param groupId
     * @param groupDivideGroupId
     * @return
     */
    @Override
    public Group updateGroupDivideOfMine(String userId, String groupId, String groupDivideGroupId) {
        // Changes only the divide id of the first matching group and returns it, or null when none
        // exists.
        List<Group> groups = dao.queryBuilder().where(GroupDao.Properties.UserId.eq(userId), GroupDao.Properties.GroupId.eq(groupId)).build()
                                .forCurrentThread().list();
        if (groups != null && !groups.isEmpty()) {
            Group group = groups.get(0);
            if (group != null) {
                group.setGroupDivideId(groupDivideGroupId);
                dao.update(group);
                return group;
            }
        }
        return null;
    }

    /**
     * 查询我是否在该群内
     *
     * @param userId
     * @param groupId
     * @return
     */
    @Override
    public boolean getGroupStatus(String userId, String groupId) {
        // True only when a row for the account and group has GROUP_ENABLE as its status; the
        // enable flag is not checked.
        Group unique = dao.queryBuilder().where(GroupDao.Properties.UserId.eq(userId),
                                                GroupDao.Properties.GroupId.eq(groupId),
                                                GroupDao.Properties.MyGroupStatus.eq(Messages.MyGroupStatus.GROUP_ENABLE.name()))
                          .limit(1).build().forCurrentThread().unique();
        if (unique != null) {
            return true;

        }
        return false;
    }

    /**
     * 更改群名称
     *
     * @param userId
     * @param groupId
     * @param newGroupName
     */
    @Override
    public boolean updateGroupName(String userId, String groupId, String newGroupName) {
        // Renames the single matching row and returns true, or returns false when the account has
        // no such group.
        Group unique = dao.queryBuilder().where(GroupDao.Properties.UserId.eq(userId),
                                                GroupDao.Properties.GroupId.eq(groupId)).limit(1).build().forCurrentThread().unique();
        if (unique != null && unique.getGroupId() != null) {
            unique.setGroupName(newGroupName);
            dao.update(unique);
            return true;
        }
        return false;
    }

    /**
     * 添加管理员
     *
     * @param userId
     * @param groupId
     * @param friendUserId
     */
    @Override
    public boolean addGroupManager(String userId, String groupId, String friendUserId) {
        // Sets userType to 1 on the matching member row, whether or not it is enabled; returns
        // false when no such member exists.
        GroupUser unique = userDao.queryBuilder().where(GroupUserDao.Properties.UserId.eq(userId),
                                                        GroupUserDao.Properties.GroupId.eq(groupId),
                                                        GroupUserDao.Properties.FriendUserId.eq(friendUserId)).limit(1).build().forCurrentThread().unique();
        if (unique != null && unique.getGroupId() != null) {
            unique.setUserType(1L);
            userDao.update(unique);
            return true;
        }
        return false;
    }

    /**
     * 停用群组
     *
     * @param userId
     * @param groupId
     * @return
     */
    @Override
    public boolean stopGroup(String userId, String groupId) {
        List<Group> groups = dao.queryBuilder().where(GroupDao.Properties.UserId.eq(userId), GroupDao.Properties.GroupId.eq(groupId)).build()
                                .forCurrentThread().list();

        // No matching rows skips the loop, so the result is still true.
        if (GeneralUtils.isNotNull(groups) && groups.size() > 0) {
            // Every matching row is disabled and given GROUP_DISABLED status. A null row or null
            // group id returns false at once, and rows already updated stay updated.
            for (Group unique : groups) {
                if (unique != null && unique.getGroupId() != null) {
                    unique.setGroupEnable(false);
                    unique.setMyGroupStatus(Messages.MyGroupStatus.GROUP_DISABLED.name());
                    dao.update(unique);
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 获取有效的群员
     *
     * @param userId
     * @param groupId
     * @param friendUserId
     * @return
     */
    @Override
    public GroupUser getGroupUserForEnable(String userId, String groupId, String friendUserId) {
        // Like getGroupUser, but soft-deleted members are excluded by requiring enable to be null
        // or true.
        List<GroupUser> users = userDao.queryBuilder().where(GroupUserDao.Properties.UserId.eq(userId),
                                                             GroupUserDao.Properties.GroupId.eq(groupId),
                                                             GroupUserDao.Properties.FriendUserId.eq(friendUserId))
                                       .whereOr(GroupUserDao.Properties.Enable.isNull(), GroupUserDao.Properties.Enable.eq(true))
                                       .build()
                                       .forCurrentThread().list();
        if (users == null || users.isEmpty()) {
            return null;
        }
        return users.get(0);
    }

    /**
     * @param myUserId
     * @param groupDivideId
     * @return 根据群分组id取出群对象
     */
    @Override
    public List<Group> getAllDeptGroupByGroupDivideId(String myUserId, String groupDivideId) {
        // Unlike getAll with a divide id, this does not check the enable flag, only the
        // GROUP_ENABLE status.
        List<Group> groupList = dao.queryBuilder().where(GroupDao.Properties.UserId.eq(myUserId),
                                                         GroupDao.Properties.GroupDivideId.eq(groupDivideId),
                                                         GroupDao.Properties.MyGroupStatus.eq(Messages.MyGroupStatus.GROUP_ENABLE.name())).build()
                                  .forCurrentThread().list();
        // Returns null rather than an empty list when nothing matches.
        if (groupList == null || groupList.isEmpty()) {
            return null;
        }
        return groupList;
    }

    @Override
    public String getGroupHeadId(String userId, String groupId) {
        // unique() without a limit throws if more than one row matches; no row gives a null head
        // id.
        Group group = dao.queryBuilder().where(GroupDao.Properties.UserId.eq(userId), GroupDao.Properties.GroupId.eq(groupId)).build().unique();
        if (group != null) {
            return group.getHeadId();
        }
        return null;
    }

    @Override
    public Group getGroupById(String userId, String groupId) {
        // Returns null when no row matches; more than one match makes unique() throw.
        return dao.queryBuilder().where(GroupDao.Properties.UserId.eq(userId),
                                        GroupDao.Properties.GroupId.eq(groupId)).build().unique();
    }

    @Override
    public boolean exitGroup(String groupId, String userId) {
        return false;
    }

    /**
     * Returns the account's active members of enabled groups, excluding the account's own member
     * row, each carrying remark, group name and head id in deptId.
     */
    @Override
    public List<GroupUser> getGroupUserEnable(String userId) {
        // Inner t1 and t2 keep members of enabled groups whose ENABLE is null or nonzero; GROUP BY
        // keeps one row per group and member. Left joins then add the friend remark and the group
        // name and head id, leaving them null when absent. All four parameters are the account id.
        String sql = "SELECT t5.* , t6.GROUP_NAME , t6.HEAD_ID FROM (SELECT t3.* ,t4.REMARK FROM (Select t1.* FROM GROUP_USER t1 join GROUP_CHAT t2 on t2.GROUP_ID = t1.GROUP_ID where  "
                     + " t2.GROUP_ENABLE = 1 AND t1.ENABLE is not 0 AND t1.FRIEND_USER_ID != ? AND t1.USER_ID = ? "
                     + "GROUP BY t1.GROUP_ID , t1.FRIEND_USER_ID)t3 left join FRIEND t4 on t3.FRIEND_USER_ID =t4.FRIEND_USER_ID and t4.USER_ID = ?"
                     + " )t5 left join GROUP_CHAT t6 on t5.GROUP_ID = t6.GROUP_ID and t6.USER_ID = ?";
        Cursor cursor = userDao.getDatabase().rawQuery(sql, new String[]{userId, userId, userId, userId});
        List<GroupUser> groupUserList = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                // t5.* comes first in the select list, so the member columns start at position 0
                // for readEntity.
                GroupUser groupUser = userDao.readEntity(cursor, 0);
                groupUserList.add(groupUser);
                // 备注、群名称、群头像以 JSON 数组形式存入 deptId
                List<String> initials = new ArrayList<>();
                // Each extra column is found by name, falling back to a fixed position when the
                // name lookup returns -1.
                int remarkColumnIndex = cursor.getColumnIndex(FriendDao.Properties.Remark.columnName) != -1 ? cursor.getColumnIndex(FriendDao.Properties.Remark.columnName) : 15;
                int groupNameColumnIndex = cursor.getColumnIndex(GroupDao.Properties.GroupName.columnName) != -1 ? cursor.getColumnIndex(GroupDao.Properties.GroupName.columnName) : 16;
                int headColumnIndex = cursor.getColumnIndex(GroupDao.Properties.HeadId.columnName) != -1 ? cursor.getColumnIndex(GroupDao.Properties.HeadId.columnName) : 17;
                initials.add(cursor.getString(remarkColumnIndex));
                initials.add(cursor.getString(groupNameColumnIndex));
                initials.add(cursor.getString(headColumnIndex));
                // Overwrites deptId with the three values as a JSON array. Example: remark r, name
                // g and head h give ["r","g","h"]; a missing value becomes null in the array.
                groupUser.setDeptId(JSON.toJSONString(initials));
            }
        } finally {
            // Closed in finally so the cursor is released even if reading a row throws.
            cursor.close();
        }
        return groupUserList;
    }
}
