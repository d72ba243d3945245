/*
 * Declares the storage operations for a user's friend-to-group mapping: adding, moving and
 * deleting relationships, and looking up a friend's group, a group's members, or whether someone
 * is a friend.
 */
package com.zennoza.tm.tminner.greendao.dbInf;

import greendao.gen.FriendRelationship;

import java.util.List;
import java.util.Map;

/**
 * Which friend group each friend of a user belongs to.
 */
public interface IFriendRelationshipService {

    void clear(String userId);

    /**
     * Argument order is target group first, then source group, then user id.
     */
    void moveTo(String targetGroupId, String sourceGroupId, String userId);

    FriendRelationship addOrUpdate(FriendRelationship relationship);

    Map<String, List<String>> getFriendRelations(String userId, List<String> groupIds);

    List<String> getGroupFriendByUserIdAndGroupId(String userId, String friendGroupId);

    boolean isFriend(String userId, String friendId);

    void deleteRelationship(String userId, String friendId);

    String getFriendGroupId(String userId, String friendUserId);
}
