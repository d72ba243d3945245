/*
 * Stores and queries the latest per-person chat messages in the LAST_PERSON_MESSAGE table through
 * a greenDAO DAO taken from the session passed in. Each conversation is matched in both
 * directions: a row belongs to it when FRIEND_UID and TO_USER_ID are each either the friend or the
 * user, for the same owning USER_ID. Writes look up an existing row by the pair (USER_ID,
 * SVR_MSG_ID) first, so the same server message is not stored twice. Counting and pruning use raw
 * SQL on the DAO's database, while single-row and list lookups use greenDAO query builders.
 */
package com.zennoza.tm.tminner.greendao.dbImpl;

import android.database.Cursor;

import com.zennoza.tm.tminner.android.pojo.message.MTMessageType;
import com.zennoza.tm.tminner.greendao.dbInf.ILastPersonMessageService;
import com.zennoza.tm.tminner.utility.ReflectionUtil;
import com.prirator.android.lib.util.GeneralUtils;

import greendao.gen.DaoSession;
import greendao.gen.LastPersonMessage;
import greendao.gen.LastPersonMessageDao;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * 个人消息dao 进行操作
 */
public class LastPersonMessageService implements ILastPersonMessageService {

    /**
     * Set once by the constructor and used by every method, so no method needs a null check on it.
     */
    private LastPersonMessageDao dao = null;

    /**
     * 接受外部传入进来的session 进行初始化dao
     *
     * @param session
     * @throws Exception
     */
    public LastPersonMessageService(DaoSession session) throws Exception {
        // Rejecting a null session here keeps any instance from existing with a null DAO.
        if (session == null) {
            throw new Exception("GroupMessageService can't create by null session");
        }
        this.dao = session.getLastPersonMessageDao();
    }

    @Override
    public int getUnreadCountByUserId(String userId, String friendUid, long timestamp) {
        int count = 0;
        // The long timestamp is formatted into the SQL with %d, while the two ids are bound as
        // arguments; only messages strictly newer than timestamp are counted, and DISTINCT keeps
        // repeated rows of one server message from counting twice.
        String sql = String.format("select count(DISTINCT svr_msg_id) from LAST_PERSON_MESSAGE where USER_ID = ? and FRIEND_UID = ? and timestamp > %d", timestamp);
        Cursor cursor = dao.getDatabase().rawQuery(sql, new String[]{String.valueOf(userId), String.valueOf(friendUid)});
        // The count stays 0 when no cursor or no row comes back.
        if (cursor != null && cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return count;
    }

    @Override
    public int getUnreadCountByUserIdForExternal(String userId, String friendUid, long timestamp) {
        int count = 0;
        // Same count as getUnreadCountByUserId, limited to rows whose MSG_TYPE is 0 or 1.
        String sql = String.format("select count(DISTINCT svr_msg_id) from LAST_PERSON_MESSAGE where USER_ID = ? and FRIEND_UID = ? and MSG_TYPE in (%d,%d)" +
                "and timestamp > %d", 0, 1, timestamp);
        Cursor cursor = dao.getDatabase().rawQuery(sql, new String[]{String.valueOf(userId), String.valueOf(friendUid)});
        if (cursor != null && cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return count;
    }

    @Override
    public List<LastPersonMessage> getUnReadMessageByUserId(String userId, String friendUid) {
        return null;
    }

    @Override
    public void deleteMsgthan100(String userId, String friendUid) {
        // Keeps the newest 100 messages of one conversation. The subquery orders that
        // conversation's rows newest first, ignoring those at or above the fixed timestamp cutoff,
        // and LIMIT 99,1 skips 99 rows to take the 100th. For example, with 150 rows it returns
        // the timestamp of the 100th newest, and the outer delete drops the 50 older rows. Rows
        // with the same timestamp as that row are kept. With 99 rows or fewer the subquery yields
        // NULL, the comparison is never true, and nothing is deleted. Neither query filters on
        // USER_ID.
        String sql = "delete from LAST_PERSON_MESSAGE where timestamp < (select timestamp from LAST_PERSON_MESSAGE " +
                        "where (FRIEND_UID = ? and TO_USER_ID = ? or TO_USER_ID = ? and FRIEND_UID = ?) and timestamp < 1890662400000 order by timestamp desc limit 99,1) " +
                        "and " +
                        "(FRIEND_UID = ? and TO_USER_ID = ? or TO_USER_ID = ? and FRIEND_UID = ?)";
        String user = String.valueOf(userId);
        String friend = String.valueOf(friendUid);
        dao.getDatabase().execSQL(sql, new Object[]{user, friend, user, friend, user, friend, user, friend});
    }

    @Override
    public void addOrUpdate(LastPersonMessage lastPersonMessage) {
        if (GeneralUtils.isNull(lastPersonMessage)) {
            return;
        }
        // Finding the stored row by (USER_ID, SVR_MSG_ID) makes the save below act on that
        // existing row, so a second save of one message does not add a new row.
        LastPersonMessage message = findMessage(lastPersonMessage.getUserId(), lastPersonMessage.getSvrMsgId());
        if (message != null) {
            // The incoming entity and the stored instance are both passed to copyProperties, and
            // then the stored instance, which carries the loaded row's key, is the one written.
            ReflectionUtil.copyProperties(lastPersonMessage, message);
            lastPersonMessage = message;
        }
        dao.insertOrReplace(lastPersonMessage);
    }

    @Override
    public long getCountMessage(String userId) {
        Cursor cursor = dao.getDatabase().rawQuery("select count(*) from LAST_PERSON_MESSAGE where user_id = ?"
                , new String[]{userId});
        // Returns 0 when the cursor has no first row.
        boolean b = cursor.moveToFirst();
        if (b) {
            long count = cursor.getLong(0);
            cursor.close();
            return count;
        }
        return 0;
    }

    @Override
    public LastPersonMessage findMessage(String userId, String svrMsgId) {
        QueryBuilder<LastPersonMessage> qb = dao.queryBuilder();
        qb.where(LastPersonMessageDao.Properties.UserId.eq(userId), LastPersonMessageDao.Properties.SvrMsgId.eq(svrMsgId));
        // unique() returns null when nothing matches and throws if more than one row has this
        // pair.
        return qb.build().forCurrentThread().unique();
    }

    @Override
    public LastPersonMessage getLastMessage(String userId, String friendUid) {
        QueryBuilder<LastPersonMessage> qb = dao.queryBuilder();
        // Both id columns limited to {friendUid, userId} match either direction of the chat;
        // newest first with limit 1 gives the latest message, or null.
        qb.where(LastPersonMessageDao.Properties.UserId.eq(userId)
                , LastPersonMessageDao.Properties.FriendUid.in(friendUid, userId)
                , LastPersonMessageDao.Properties.ToUserId.in(friendUid, userId));
        qb.orderDesc(LastPersonMessageDao.Properties.Timestamp);
        qb.limit(1);
        return qb.build().forCurrentThread().unique();
    }

    @Override
    public List<LastPersonMessage> getLastMessages(String userId, List<String> excludeFrinedIds) {
        StringBuilder builder = new StringBuilder();

        int excludeOffset = 0;
        // One slot for userId, then two per listed id. For example, ids [a, b] give args [userId,
        // a, a, b, b] and the clause "FRIEND_UID = ? or TO_USER_ID = ? or FRIEND_UID = ? or
        // TO_USER_ID = ?". Rows whose sender or recipient is any listed id are selected, not
        // excluded.
        String[] args = new String[1 + excludeFrinedIds.size() * 2];
        args[excludeOffset] = userId;
        for (int i = 0; i < excludeFrinedIds.size(); i++) {
            if (i == 0) {
                builder.append(" FRIEND_UID = ? or TO_USER_ID = ? ");
            }else {
                builder.append("or FRIEND_UID = ? or TO_USER_ID = ? ");
            }
            args[i*2+1] = excludeFrinedIds.get(i);
            args[i*2+2] = excludeFrinedIds.get(i);
        }

        String subSTR = "SELECT * FRom LAST_PERSON_MESSAGE where USER_ID=? " +
                "and ( " +
                builder +
                ") " +
                " order BY TIMESTAMP DESC ";

        Cursor cursor = dao.getDatabase().rawQuery(subSTR, args);

        // 按时间倒序遍历, 每个会话只保留最新的一条
        List<LastPersonMessage> lastPersonMessages = new ArrayList<>();
        while (cursor.moveToNext()) {
            LastPersonMessage lastPersonMessage = dao.readEntity(cursor, 0);
            String frdId = lastPersonMessage.getFriendUid();
            String toId = lastPersonMessage.getToUserId();
            // A row is dropped when a kept message's other party, meaning whichever of its
            // FRIEND_UID or TO_USER_ID is not userId, equals either end of this row. Because rows
            // come newest first, the first row seen per other party is the one kept. The inner
            // loop makes this quadratic in the number of rows.
            boolean isExist = false;
            for (LastPersonMessage message : lastPersonMessages) {
                if (!message.getFriendUid().equals(userId)) {
                    if (message.getFriendUid().equals(frdId) || message.getFriendUid().equals(toId)) {
                        isExist = true;
                        break;
                    }
                }

                if (!message.getToUserId().equals(userId)) {
                    if (message.getToUserId().equals(frdId) || message.getToUserId().equals(toId)) {
                        isExist = true;
                        break;
                    }
                }
            }
            if (!isExist) {
                lastPersonMessages.add(lastPersonMessage);
            }

        }
        cursor.close();
        return lastPersonMessages;
    }

    @Override
    public LastPersonMessage getLastMessageForExternal(String userId, String friendUid) {
        QueryBuilder<LastPersonMessage> qb = dao.queryBuilder();
        // Same conversation match as getLastMessage, but only text, multimedia and the two revoke
        // types are considered.
        qb.where(LastPersonMessageDao.Properties.UserId.eq(userId)
                , LastPersonMessageDao.Properties.FriendUid.in(friendUid, userId)
                , LastPersonMessageDao.Properties.ToUserId.in(friendUid, userId),
                LastPersonMessageDao.Properties.MsgType.in(MTMessageType.TEXT.value(), MTMessageType.MULTI_MEDIA.value(), MTMessageType.SELF_REVOKE_MESSAGE.value(), MTMessageType.REVOKE_MESSAGE.value())
        );
        qb.orderDesc(LastPersonMessageDao.Properties.Timestamp);
        qb.limit(1);
        return qb.build().forCurrentThread().unique();
    }

    @Override
    public LastPersonMessage getLastSecondMessage(String userId, String friendUid) {
        QueryBuilder<LastPersonMessage> qb = dao.queryBuilder();
        qb.where(LastPersonMessageDao.Properties.UserId.eq(userId)
                , LastPersonMessageDao.Properties.FriendUid.in(friendUid, userId)
                , LastPersonMessageDao.Properties.ToUserId.in(friendUid, userId));
        qb.orderDesc(LastPersonMessageDao.Properties.Timestamp);
        qb.limit(1);
        // Offset 1 after newest-first ordering gives the second newest message, or null when the
        // conversation has fewer than two.
        qb.offset(1);
        return (LastPersonMessage) qb.build().forCurrentThread().unique();
    }

    @Override
    public boolean isExist(String userId, String svrMsgId) {
        boolean isExist = false;
        Cursor cursor = dao.getDatabase().rawQuery("select count(*) from LAST_PERSON_MESSAGE where user_id = ? and svr_msg_id = ?"
                , new String[]{userId, svrMsgId});
        // false when the count query returns no row or a count of 0.
        boolean b = cursor.moveToFirst();
        if (b) {
            long count = cursor.getLong(0);
            cursor.close();
            if (count > 0) {
                isExist = true;
            }
        }
        return isExist;
    }

    @Override
    public boolean add(LastPersonMessage personMessage) {
        // A message already stored is never inserted again. Only revoke messages, either type,
        // refresh the stored row, and the result is still false.
        if (isExist(personMessage.getUserId(), personMessage.getSvrMsgId())) {
           //如果是撤销消息 就去更新撤销数据
            if (personMessage.getMsgType().intValue() == MTMessageType.REVOKE_MESSAGE.value()
                    || personMessage.getMsgType().intValue() == MTMessageType.SELF_REVOKE_MESSAGE.value()) {
                update(personMessage);
            }
            return false;
        }
        // greenDAO insert returns the new row id, so true means a row was written. insert does not
        // replace, so the isExist check above is what prevents a duplicate.
        return dao.insert(personMessage) > 0;
    }

    @Override
    public void update(LastPersonMessage personMessage) {
        QueryBuilder<LastPersonMessage> qb = dao.queryBuilder();
        qb.where(LastPersonMessageDao.Properties.UserId.eq(personMessage.getUserId())
                , LastPersonMessageDao.Properties.SvrMsgId.eq(personMessage.getSvrMsgId()));
        // When no stored row matches, the method does nothing.
        LastPersonMessage message = qb.build().forCurrentThread().unique();
        if (GeneralUtils.isNotNull(message)) {
            ReflectionUtil.copyProperties(personMessage, message);
            dao.update(message);
        }
    }

    @Override
    public List<LastPersonMessage> getMessages(String userId, String friendUid, Integer per_load_number) {
        QueryBuilder<LastPersonMessage> qb = dao.queryBuilder();
        qb.where(LastPersonMessageDao.Properties.UserId.eq(userId)
                , LastPersonMessageDao.Properties.FriendUid.in(friendUid, userId)
                , LastPersonMessageDao.Properties.ToUserId.in(friendUid, userId));
        qb.orderDesc(LastPersonMessageDao.Properties.Timestamp);
        // Returns at most per_load_number messages, newest first.
        qb.limit(per_load_number);
        return qb.build().forCurrentThread().list();
    }

    @Override
    public void deleteOtherUserPersonMsg(String userId) {
        // Clears every row owned by any user other than userId, leaving only that user's messages.
        String sql = "delete from LAST_PERSON_MESSAGE where USER_ID != ?";
        dao.getDatabase().execSQL(sql, new Object[]{String.valueOf(userId)});
    }

    @Override
    public void deleteLastMsgHasGoneConverstation(String userId, String friendUid) {
        QueryBuilder<LastPersonMessage> queryBuilder = dao.queryBuilder();
        queryBuilder.where(LastPersonMessageDao.Properties.UserId.eq(userId)
                , LastPersonMessageDao.Properties.FriendUid.in(friendUid, userId)
                , LastPersonMessageDao.Properties.ToUserId.in(friendUid, userId));
        DeleteQuery<LastPersonMessage> deleteQuery = queryBuilder.buildDelete();
        // Runs as one SQL delete. Entity instances already cached in the session are not detached,
        // so later lookups in this session can still return them.
        deleteQuery.executeDeleteWithoutDetachingEntities();
    }

    @Override
    public void insertOrReplaceTX(List<LastPersonMessage> lastPersonMessages) {
        // A null or empty list returns before opening a transaction; otherwise all rows are
        // written in one transaction.
        if (lastPersonMessages == null || lastPersonMessages.size() < 1) return;
        dao.insertOrReplaceInTx(lastPersonMessages);
    }
}
