package com.zennoza.tm.tminner.greendao.dbImpl;

import android.database.Cursor;

import com.zennoza.tm.tminner.MTRuntime;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageIsUnread;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.zennoza.tm.tminner.utility.ReflectionUtil;
import com.prirator.android.lib.util.GeneralUtils;

import greendao.gen.DaoSession;
import greendao.gen.PersonMessage;
import greendao.gen.PersonMessageDao;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

/**
 * Access to the one-to-one message table through greenDAO. Every query is scoped to the owning
 * UserId. A conversation with a friend is every row sent between the two: FRIEND_UID (the sender)
 * and TO_USER_ID (the receiver) both in {friendUid, selfId}.
 */
public class PersonMessageService {
    private PersonMessageDao dao = null;

    public PersonMessageService(DaoSession daoSession) throws Exception {
        if (daoSession == null)
            throw new Exception("PersonMessageService can't create by null session");
        this.dao = daoSession.getPersonMessageDao();
    }

    /**
     * Rows of the conversation between selfId and friendUid, owned by userId
     */
    private QueryBuilder<PersonMessage> conversation(String userId, String selfId, String friendUid) {
        QueryBuilder<PersonMessage> qb = dao.queryBuilder();
        qb.where(PersonMessageDao.Properties.UserId.eq(userId),
                PersonMessageDao.Properties.FriendUid.in(friendUid, selfId),
                PersonMessageDao.Properties.ToUserId.in(friendUid, selfId));
        return qb;
    }

    public PersonMessage addOrUpdate(PersonMessage personMessage) {
        if (GeneralUtils.isNull(personMessage)) // chat record null
            return null;
        // A message id already seen is merged into its stored row, which keeps that row's key.
        boolean b = MTDtManager.getDefault().getPersonMsgIds().containsKey(personMessage.getSvrMsgId());
        if (b) {
            PersonMessage def = findMessage(personMessage.getUserId(), personMessage.getSvrMsgId());
            if (def != null) {
                ReflectionUtil.copyProperties(personMessage, def);
                personMessage = def;
            }
        }
        dao.insertOrReplace(personMessage);
        return personMessage;
    }

    public PersonMessage addOrUpdateSend(PersonMessage personMessage) {
        if (GeneralUtils.isNull(personMessage)) // chat record null
            return null;
        PersonMessage def = findMessage(personMessage.getUserId(), personMessage.getSvrMsgId());
        if (def != null) { // The message is reintroduced
            ReflectionUtil.copyProperties(personMessage, def);
            // The caller's send status is stored as given.
            def.setSendStatus(personMessage.getSendStatus());
            personMessage = def;
        }
        dao.insertOrReplace(personMessage);
        return personMessage;
    }

    /**
     * Delete the chat record between selfId and friendUid
     */
    public void clearMessage(String userId, String selfId, String friendUid) {
        conversation(userId, selfId, friendUid).buildDelete().forCurrentThread()
                .executeDeleteWithoutDetachingEntities();
    }

    public PersonMessage findMessage(String userId, String svrMsgId) {
        QueryBuilder<PersonMessage> qb = dao.queryBuilder();
        qb.where(PersonMessageDao.Properties.UserId.eq(userId),
                PersonMessageDao.Properties.SvrMsgId.eq(svrMsgId));
        // Highest Id first, so if a server id was stored more than once, the latest row wins.
        qb.orderDesc(PersonMessageDao.Properties.Id);
        qb.limit(1);
        return qb.build().forCurrentThread().unique();
    }

    public PersonMessage findPersonMsgByMsgId(String userId, String svrMsgId) {
        return findMessage(userId, svrMsgId);
    }

    /**
     * Messages from the friend newer than timestamp that count as unread
     */
    public int unReadCount(String userId, String friendUid, long timestamp) {
        int count = 0;
        List<PersonMessage> list = dao.queryBuilder()
                .where(PersonMessageDao.Properties.UserId.eq(userId),
                        PersonMessageDao.Properties.FriendUid.eq(friendUid),
                        PersonMessageDao.Properties.Timestamp.gt(timestamp))
                .build().forCurrentThread().list();
        for (PersonMessage def : list) {
            count += MessageIsUnread.isMessageShouldInUnread(def.getUserId(), def.getFriendUid(), def.getMsgType());
        }
        return count;
    }

    /**
     * Returns the latest messages of the conversation, newest first
     */
    public List<PersonMessage> getMessages(String userId, String friendUid, int limit) {
        QueryBuilder<PersonMessage> qb = conversation(userId, userId, friendUid);
        qb.orderDesc(PersonMessageDao.Properties.Timestamp);
        qb.limit(limit);
        return qb.build().list();
    }

    /**
     * Up to limit messages at or before endTime, newest first
     */
    public List<PersonMessage> getMessagesByTime(String userId, String friendUid, long endTime, int limit) {
        QueryBuilder<PersonMessage> qb = conversation(userId, userId, friendUid);
        qb.where(PersonMessageDao.Properties.Timestamp.le(endTime));
        qb.orderDesc(PersonMessageDao.Properties.Timestamp);
        qb.limit(limit);
        return qb.build().list();
    }

    /**
     * Messages with startTime <= timestamp < endTime, oldest first
     */
    public List<PersonMessage> getPersonBtwMsg(String userId, String friendUid, long startTime, long endTime) {
        QueryBuilder<PersonMessage> qb = conversation(userId, userId, friendUid);
        qb.where(PersonMessageDao.Properties.Timestamp.ge(startTime),
                PersonMessageDao.Properties.Timestamp.lt(endTime));
        qb.orderAsc(PersonMessageDao.Properties.Timestamp);
        return qb.build().forCurrentThread().list();
    }

    public PersonMessage getLastSecondMessage(String userId, String friendUid) {
        QueryBuilder<PersonMessage> qb = conversation(userId, userId, friendUid);
        qb.orderDesc(PersonMessageDao.Properties.Timestamp);
        // Skips the newest message; null when there are fewer than two.
        qb.limit(1).offset(1);
        return qb.build().forCurrentThread().unique();
    }

    public List<PersonMessage> getSearchMessages(String userId, String friendUid, String key) {
        QueryBuilder<PersonMessage> qb = conversation(userId, userId, friendUid);
        qb.where(PersonMessageDao.Properties.Msg.like("%" + key + "%"));
        qb.orderDesc(PersonMessageDao.Properties.Timestamp);
        return qb.build().forCurrentThread().list();
    }

    /**
     * Pictures and videos of the conversation, newest first, one row per server message id
     */
    public List<PersonMessage> searchMedia(String userId, String friendUid) {
        QueryBuilder<PersonMessage> qb = conversation(userId, userId, friendUid);
        qb.where(PersonMessageDao.Properties.Msg.in(MTRuntime.getPicTag(), MTRuntime.getVideoTag()),
                new WhereCondition.StringCondition("1 GROUP BY SVR_MSG_ID"));
        qb.orderDesc(PersonMessageDao.Properties.Timestamp);
        return qb.build().forCurrentThread().list();
    }

    public void insertOrReplaceTX(List<PersonMessage> messages) {
        if (messages == null || messages.size() == 0) {
            return;
        }
        dao.insertOrReplaceInTx(messages);
    }

    /**
     * <p>Query the SvrMsgIds of the one-to-one messages of the last 7 days,
     * used to detect repeated insertion.
     *
     * @param userId User ID
     * @return Message id set
     */
    public HashMap<String, Object> get7DaysMsgIds(String userId) {
        HashMap<String, Object> messageIds = new HashMap<String, Object>();
        long currentTime = System.currentTimeMillis();
        long minTime = currentTime - 86400000L * 7;
        Cursor cursor = dao.getDatabase().rawQuery("SELECT SVR_MSG_ID FROM PERSON_MESSAGE " +
                        "WHERE USER_ID = ? AND TIMESTAMP > ? AND TIMESTAMP <= ?",
                new String[]{userId, String.valueOf(minTime), String.valueOf(currentTime)});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                messageIds.put(cursor.getString(0), null);
            }
            cursor.close();
        }
        return messageIds;
    }
}
