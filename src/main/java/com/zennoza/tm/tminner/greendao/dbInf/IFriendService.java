/*
 * Declares the contract for reading and updating greendao Friend records. Every method except
 * addOrUpdate takes a userId first. The single-field updaters return in three styles: a boolean
 * for nickname, remark, head, signature and pandnet type; nothing for group id, status and
 * no-disturb; and the Friend for company name, company id with status, and full name.
 */
package com.zennoza.tm.tminner.greendao.dbInf;

import greendao.gen.Friend;

import java.util.List;

public interface IFriendService {


    boolean updateNickName(String userId, String friendId, String nickName);

    List<Friend> getFriendByFriendGroup(String userId, String FriendUserName);

    boolean updateRemark(String userId, String friendId, String remark);

    /**
     * The head is described by two values, a long headSeq and a String headId.
     */
    boolean updateHead(String userId, String friendId, long headSeq, String headId);

    boolean updateSignature(String userId, String friendId, String signature);

    void addOrUpdate(Friend friend);

    boolean updatePandnetType(String userId, String friendId, String pandnetType);

    boolean friendIsExits(String userId, String friendId);

    void updateFriendGroupId(String userId, String friendId, String groupId);

    String getFriendRemake(String userId, String friendId);

    /**
     * Unlike the other updaters, this takes no friendId, only the userId and a status.
     */
    void updateFriendStatus(String userId, String status);

    void deleteFriend(String userId, String friendId, String groupId);

    Friend updateFriendCompanyName(String userId, String friendId, String companyName);

    Friend updateFriendCompanyIdAndStatus(String userId, String friendId, String companyId,
                                          String status);

    List<Friend> getAllFriendAndConversations(String userId);

    /**
     * Bulk lookup by a list of user names, in contrast with getFriend, which takes a single
     * friendId.
     */
    List<Friend> getFriends(String userId, List<String> userNames);

    void updateNoDisturb(String userId, String friendID, boolean noDisturb);

    Friend getFriend(String userId, String friendId);

    Friend updateFriendFullName(String userId, String friendId, String fullname);

}
