package com.zennoza.tm.tminner.greendao.dbInf;

import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.FriendGroup;

import java.util.List;

/**
 * Friend groups of one user, keyed by user id and friend group id.
 */
public interface IFriendGroupService {

    /**
     * Replaces all groups of the user, and their friend relationships, with the server's list.
     */
    void reset(String userId, List<Messages.FriendGroupRsp> rsps);

    List<FriendGroup> getAll(String userId);

    void delete(String userId, String groupId);

    void clear(String userId);

    String getDefaultGroupId(String userId);

    String getStrangeGroupid(String userId);

    String getBlackListGroupId(String userId);

    FriendGroup addOrUpdate(FriendGroup group);

    Long getFriendGroupType(String userId, String groupId);
}
