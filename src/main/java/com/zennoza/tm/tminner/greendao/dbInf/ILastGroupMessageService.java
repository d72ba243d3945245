/*
 * Declares storage operations for greendao LastGroupMessage records. Every method except insert,
 * insertOrReplaceTx and addOrUpdate takes a user id first. Writes come in three forms: insert
 * reports a boolean, insertOrReplaceTx takes a list, and addOrUpdate takes one record with no
 * result.
 */
package com.zennoza.tm.tminner.greendao.dbInf;

import greendao.gen.LastGroupMessage;

import java.util.List;

public interface ILastGroupMessageService {
    public List<LastGroupMessage> getGroupMessages(String usrId, List<String> chatId);

    /**
     * count is a boxed Integer, so null fits the signature.
     */
    public List<LastGroupMessage> getLastGrouopMsgs(String usrId, String chatId, Integer count);

    public long getLastGroupMessageCount(String usrId);

    public void deleteMsgThan100(String usrId, String chatId);

    public void deleteLastMsgHasGoneConverstation(String userId, String chatId);

    public LastGroupMessage getLastGropMessage(String userId, String chatId);

    /**
     * lastReceiveTime is a long, and this method and getUnReadMsgCountByGroupId share the same
     * three parameters.
     */
    public List<LastGroupMessage> getUnReadMessageByGroupId(String usrId, String chatId,
                                                            long lastReceiveTime);

    /**
     * The unread count comes back as an int, whereas getLastGroupMessageCount returns a long.
     */
    public int getUnReadMsgCountByGroupId(String usrId, String chatId, long lastReceiveTime);

    public boolean insert(LastGroupMessage lastGroupMessage);

    public void insertOrReplaceTx(List<LastGroupMessage> grpPerMsg);

    public void deleteOtherUserGroupMsg(String userId);

    public LastGroupMessage getLastSecondGroupMessage(String usrId, String chatId);

    public boolean isExist(String userId, String chatId);

    public void addOrUpdate(LastGroupMessage mod);

    /**
     * Looks up by a target id plus a message_id, unlike the chatId-keyed lookups above.
     */
    LastGroupMessage findGroupMessage(String userId, String targetId, String message_id);

}
