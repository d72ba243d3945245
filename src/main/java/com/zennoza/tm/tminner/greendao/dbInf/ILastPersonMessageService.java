/*
 * Declares storage operations for greendao LastPersonMessage records. add, update,
 * insertOrReplaceTX and addOrUpdate take only entities. Every other method takes a user identifier
 * first, named in turn usrId, userId, userID or realLoginId. Only add reports success as a
 * boolean.
 */
package com.zennoza.tm.tminner.greendao.dbInf;

import greendao.gen.LastPersonMessage;

import java.util.List;

public interface ILastPersonMessageService {
    public List<LastPersonMessage> getLastMessages(String userId, List<String> chatIds);

    public void deleteMsgthan100(String userId, String chatId);

    /* 获取人员消息 */
    public List<LastPersonMessage> getMessages(String usrId, String userName, Integer chatPageSize);

    public long getCountMessage(String usrId);

    public void deleteLastMsgHasGoneConverstation(String userId, String chatId);

    public boolean add(LastPersonMessage lastPerMsg);

    public void update(LastPersonMessage model);

    public void insertOrReplaceTX(List<LastPersonMessage> messages);

    public boolean isExist(String userId, String receiverName);

    public LastPersonMessage getLastMessage(String userId, String targetId);

    /**
     * Same parameters and return type as getLastMessage, declared as a separate method.
     */
    public LastPersonMessage getLastMessageForExternal(String userID, String targetId);

    public LastPersonMessage getLastSecondMessage(String realLoginId, String chatId);

    /**
     * Takes no time bound, while getUnreadCountByUserId takes a long lastReceiveTime and returns
     * an int.
     */
    public List<LastPersonMessage> getUnReadMessageByUserId(String usrId, String userName);

    public int getUnreadCountByUserId(String userId, String targetId, long lastReceiveTime);


    /**
     * Parallel to getUnreadCountByUserId, with identical parameters.
     */
    public int getUnreadCountByUserIdForExternal(String userId, String targetId, long lastReceiveTime);

    public LastPersonMessage findMessage(String userId, String targetId);

    public void deleteOtherUserPersonMsg(String userId);

    public void addOrUpdate(LastPersonMessage model);

}
