/*
 * Declares the storage contract for three greendao group entities: Group, GroupSetting and
 * GroupUser. Every read, reset and delete takes a userId first. The addOrUpdate methods take only
 * entities, or a groupId with a GroupSetting. Messages.UserType in updateGroupUserUserType is the
 * only protobuf type in these signatures.
 */
package com.zennoza.tm.tminner.greendao.dbInf;

import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.Group;
import greendao.gen.GroupSetting;
import greendao.gen.GroupUser;

import java.util.List;

public interface IGroupService {

    public List<Group> getAll(String userId);

    /**
     * This overload narrows the listing by a String status.
     */
    public List<Group> getAll(String userId, String status);

    /**
     * 拿到部门下属的部门群
     */
    public List<Group> getAllDeptGroup(String userId, String deptId);

    /**
     * 获取ai下的部门群
     */
    public List<Group> getAllDeptGroupByGroupDivideId(String userId, String groupDivideId);

    public Group get(String userId, String groupId);

    public Group getGroupById(String userId, String groupId);

    public void resetGroup(String userId, List<Group> groups);

    public void addOrUpdateGroups(List<Group> groups);

    public Group addOrUpdateGroup(Group group);

    public void addOrUpdateGroupSettings(List<GroupSetting> groupSettings);

    public void addOrUpdateGroupSetting(String groupId, GroupSetting groupSetting);

    public GroupSetting getGroupSetting(String userId, String groupId);

    /**
     * Takes an int count, whereas getAllGroupUsers takes only the user and group ids.
     */
    public List<GroupUser> getPartGroupUsers(String userId, String groupId, int count);

    public void addOrUpdateGroupUser(List<GroupUser> groupUsers);

    public void addOrUpdateGroupUser(GroupUser groupUser);

    public List<GroupUser> getAllGroupUsers(String userId, String groupId);

    public List<GroupUser> getAllGroupUser(String userId);

    public Group deleteGroup(String userId, String groupId);

    /**
     * Both deleteGroupUser overloads return a List of GroupUser, one taking a single member string
     * and the other a list, while deleteGroup returns the Group.
     */
    public List<GroupUser> deleteGroupUser(String userId, String groupId, String groupUser);

    public List<GroupUser> deleteGroupUser(String userId, String groupId, List<String> groupUser);

    public List<GroupUser> getGroupUserEnable(String userId);

    public GroupUser getGroupUserForEnable(String userId, String groupNumber, String userNumber);

    public boolean exitGroup(String userId, String groupId);

    public boolean stopGroup(String userId, String groupId);

    boolean updateGroupName(String userId, String groupId, String groupName);

    public List<GroupUser> getAllDeptGroupUsersByGroupId(String userId, String groupNumber);

    public List<GroupUser> getAllDeptGroupUsers(String userId, String groupId, String dept);

    public GroupUser getGroupUser(String userId, String groupId);

    /**
     * In this three-argument overload, the third String is a second user id, separate from the
     * leading userId.
     */
    public GroupUser getGroupUser(String userId, String groupNumber,String userId1);

    public String getGroupHeadId(String userId, String groupNumber);

    /**
     * Keyed by a chatId and answered as a plain boolean, while most other group lookups here take
     * a groupId or groupNumber.
     */
    public boolean getGroupStatus(String userId, String chatId);

    public void delete(String userId, String groupId);

    /**
     * This updater and updateGroupDivideOfMine both return the Group rather than void.
     */
    Group updateGroupStatusOfMine(String userId, String groupId, String status);

    Group updateGroupDivideOfMine(String userId, String groupId, String groupDivide);

    public boolean addGroupManager(String userId, String groupId, String memberId);

    /**
     * Applies one Messages.UserType to several memberIds at once and returns the affected
     * GroupUser list.
     */
    public List<GroupUser> updateGroupUserUserType(String userId, String groupId, List<String> memberIds, Messages.UserType userType);

    public List<Group> getEnableAll(String userId);

}
