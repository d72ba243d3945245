/*
 * Declares storage operations for greendao GroupDivide records. addOrUpdateGroupDivide is
 * overloaded to take a whole GroupDivide, a groupId with a divideId, or a groupId with an int
 * type. getDefaultGroupDivide likewise has an overload with an int type.
 */
package com.zennoza.tm.tminner.greendao.dbInf;

import greendao.gen.GroupDivide;

import java.util.List;

public interface IGroupDivideService {

    public void reset(String userId, List<GroupDivide> lst);

    public void addOrUpdateGroupDivide(String userId, GroupDivide divide);

    public void addOrUpdateGroupDivide(String userId, String groupId, String divideId);

    public void addOrUpdateGroupDivide(String userId, String groupId, int type);

    public List<GroupDivide> getAll(String userId);

    public List<GroupDivide> getGroupDivideInGroupDivide(String userId, String groupId);

    public void delete(String userId, String groupId);

    public GroupDivide getDefaultGroupDivide(String userId);

    public GroupDivide getDefaultGroupDivide(String userId, int type);

    /**
     * The only method here with no userId parameter, and it returns a GroupDivide.
     */
    public GroupDivide addGroupDivide(GroupDivide groupDivide);
}
