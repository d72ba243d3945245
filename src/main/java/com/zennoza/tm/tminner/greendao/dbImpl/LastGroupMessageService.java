package com.zennoza.tm.tminner.greendao.dbImpl;

import android.database.Cursor;

import com.zennoza.tm.tminner.android.pojo.message.MTMessageType;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageIsUnread;
import com.zennoza.tm.tminner.greendao.dbInf.ILastGroupMessageService;
import com.zennoza.tm.tminner.utility.ReflectionUtil;
import com.prirator.android.lib.util.GeneralUtils;

import greendao.gen.DaoSession;
import greendao.gen.LastGroupMessage;
import greendao.gen.LastGroupMessageDao;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * 群消息dao
 */
public class LastGroupMessageService implements ILastGroupMessageService {

    private LastGroupMessageDao dao = null;

    /**
     * 传递session进来进行初始化dao
     *
     * @param session
     * @throws Exception
     */
    public LastGroupMessageService(DaoSession session) throws Exception {
        if (session == null) {
            throw new Exception("GroupMessageService can't create by null session");
        }
        this.dao = session.getLastGroupMessageDao();
    }

    /**
     * Returns at most 100 rows with a timestamp strictly greater than timeStamp, newest first.
     * Rows past the hundredth are not returned even when they are newer than timeStamp.
     */
    @Override
    public List<LastGroupMessage> getUnReadMessageByGroupId(String userId, String groupId, long timeStamp) {
        QueryBuilder<LastGroupMessage> qb = dao.queryBuilder();
        qb.where(LastGroupMessageDao.Properties.UserId.eq(userId), LastGroupMessageDao.Properties.GroupId.eq(groupId),
                LastGroupMessageDao.Properties.Timestamp.gt(timeStamp));
        qb.orderDesc(LastGroupMessageDao.Properties.Timestamp);
        qb.limit(100);
        return qb.build().list();
    }

    /**
     * Counts by server message id, not by row, so a svrMsgId stored twice adds once. Each kept row
     * adds whatever isMessageShouldInUnread returns, so a row may add zero. Unlike the list query,
     * there is no limit of 100 here.
     */
    @Override
    public int getUnReadMsgCountByGroupId(String userId, String groupId, long timeStamp) {

        int count = 0;
        ArrayList<String> uniqueSvrMsgIdList = new ArrayList<>();
        QueryBuilder<LastGroupMessage> qb = dao.queryBuilder();
        qb.where(LastGroupMessageDao.Properties.UserId.eq(userId),
                LastGroupMessageDao.Properties.GroupId.eq(groupId),
                LastGroupMessageDao.Properties.Timestamp.gt(timeStamp)).distinct();

        List<LastGroupMessage> list = qb.build().list();
        for (LastGroupMessage lastGroupMessage : list) {
            if (GeneralUtils.isNotNull(uniqueSvrMsgIdList) && uniqueSvrMsgIdList.contains(lastGroupMessage.getSvrMsgId())) {
                continue;
            }
            uniqueSvrMsgIdList.add(lastGroupMessage.getSvrMsgId());
            int messageIsUnread = MessageIsUnread.isMessageShouldInUnread(lastGroupMessage.getUserId(), lastGroupMessage.getGroupUserId(), lastGroupMessage.getMsgType());
            count += messageIsUnread;
        }
        return count;

    }

    /**
     * The subquery takes the timestamp of this user's 100th newest row in the group: LIMIT 99,1
     * skips 99 rows and returns one. Rows strictly older than that timestamp are deleted, so the
     * cutoff row and any rows sharing its timestamp stay. For example, with 150 rows and distinct
     * timestamps, the 50 oldest go. Rows at or above 1890662400000 are not used to pick the
     * cutoff. With fewer than 100 rows the subquery yields NULL, the comparison is never true, and
     * nothing is deleted.
     */
    @Override
    public void deleteMsgThan100(String userId, String toGroupId) {
        String sql = "delete from LAST_GROUP_MESSAGE where timestamp < (select timestamp from LAST_GROUP_MESSAGE " +
                        "where USER_ID = ? and GROUP_ID = ? and timestamp < 1890662400000 order by timestamp desc limit 99,1) " +
                        "and GROUP_ID = ?";
        // Arguments bind by position, so the group id appears twice: once for the subquery and
        // once for the outer WHERE.
        dao.getDatabase().execSQL(sql, new Object[]{String.valueOf(userId), String.valueOf(toGroupId), String.valueOf(toGroupId)});
    }

    /**
     * A null message is ignored. When a row with the same user, group and server id exists, the
     * incoming values are copied onto that stored entity and the stored entity is written. The
     * found row is reused rather than a second one added.
     */
    @Override
    public void addOrUpdate(LastGroupMessage lastGroupMessage) {
        if (GeneralUtils.isNull(lastGroupMessage)) {
            return;
        }
        LastGroupMessage message = findGroupMessage(lastGroupMessage.getUserId(), lastGroupMessage.getGroupId(), lastGroupMessage.getSvrMsgId());
        if (message != null) {
            ReflectionUtil.copyProperties(lastGroupMessage, message);
            lastGroupMessage = message;
        }
        dao.insertOrReplace(lastGroupMessage);
    }

    @Override
    public LastGroupMessage findGroupMessage(String userId, String groupId, String svrMsgId) {
        QueryBuilder<LastGroupMessage> qb = dao.queryBuilder();
        qb.where(LastGroupMessageDao.Properties.UserId.eq(userId), LastGroupMessageDao.Properties.GroupId.eq(groupId),
                LastGroupMessageDao.Properties.SvrMsgId.eq(svrMsgId));
        // Several rows can share user, group and server id. Taking the highest Id with limit 1
        // keeps unique() from throwing on duplicates.
        qb.orderDesc(LastGroupMessageDao.Properties.Id);
        qb.limit(1);
        return qb.build().forCurrentThread().unique();
    }

    @Override
    public long getLastGroupMessageCount(String userId) {
        String sql = "select count(*) from LAST_GROUP_MESSAGE where user_id = ?";
        Cursor cursor = dao.getDatabase().rawQuery(sql, new String[]{String.valueOf(userId)});
        boolean b = cursor.moveToFirst();
        if (b) {
            long count = cursor.getLong(0);
            cursor.close();
            return count;
        }
        return 0;
    }

    /**
     * Not limited to one group: a svrMsgId stored under any of the user's groups counts as
     * existing.
     */
    @Override
    public boolean isExist(String userId, String svrMsgId) {
        QueryBuilder<LastGroupMessage> qb = dao.queryBuilder();
        qb.where(LastGroupMessageDao.Properties.UserId.eq(userId), LastGroupMessageDao.Properties.SvrMsgId.eq(svrMsgId));
        return qb.count() > 0;
    }

    /**
     * An already stored message is never inserted twice. Only the two revoke types overwrite the
     * stored copy, and even then the result is false. True means a new row was inserted.
     */
    @Override
    public boolean insert(LastGroupMessage groupMessage) {
        if (isExist(groupMessage.getUserId(), groupMessage.getSvrMsgId())) {
            //如果是撤销状态 就去更新撤销数据
            if (groupMessage.getMsgType().intValue() == MTMessageType.REVOKE_MESSAGE.value()
                    || groupMessage.getMsgType().intValue() == MTMessageType.SELF_REVOKE_MESSAGE.value()) {
                addOrUpdate(groupMessage);
            }
            return false;
        }
        return dao.insert(groupMessage) > 0;
    }

    @Override
    public List<LastGroupMessage> getLastGrouopMsgs(String userId, String groupId, Integer per_load_number) {
        QueryBuilder<LastGroupMessage> qb = dao.queryBuilder();
        qb.where(LastGroupMessageDao.Properties.UserId.eq(userId), LastGroupMessageDao.Properties.GroupId.eq(groupId));
        qb.orderDesc(LastGroupMessageDao.Properties.Timestamp);
        // The Integer is unboxed here, so a null per_load_number throws.
        qb.limit(per_load_number);
        return qb.build().list();
    }

    @Override
    public void deleteOtherUserGroupMsg(String userId) {
        // Removes the rows of every user except the given one.
        String sql = "delete from LAST_GROUP_MESSAGE where USER_ID != ?";
        dao.getDatabase().execSQL(sql, new Object[]{String.valueOf(userId)});
    }

    @Override
    public void deleteLastMsgHasGoneConverstation(String userId, String groupId) {
        String sql = "delete from LAST_GROUP_MESSAGE where USER_ID = ? and GROUP_ID = ?";
        dao.getDatabase().execSQL(sql, new Object[]{String.valueOf(userId), String.valueOf(groupId)});
    }

    @Override
    public LastGroupMessage getLastGropMessage(String userId, String groupId) {
        QueryBuilder<LastGroupMessage> qb = dao.queryBuilder();
        qb.where(LastGroupMessageDao.Properties.UserId.eq(userId), LastGroupMessageDao.Properties.GroupId.eq(groupId));
        qb.orderDesc(LastGroupMessageDao.Properties.Timestamp);
        qb.limit(1);
        return qb.build().forCurrentThread().unique();
    }

    @Override
    public LastGroupMessage getLastSecondGroupMessage(String userId, String groupId) {
        QueryBuilder<LastGroupMessage> qb = dao.queryBuilder();
        qb.where(LastGroupMessageDao.Properties.UserId.eq(userId), LastGroupMessageDao.Properties.GroupId.eq(groupId));
        qb.orderDesc(LastGroupMessageDao.Properties.Timestamp);
        qb.limit(1);
        // Second newest row. The result is null when the conversation has fewer than two rows.
        qb.offset(1);
        return (LastGroupMessage) qb.build().forCurrentThread().unique();
    }

    @Override
    public void insertOrReplaceTx(List<LastGroupMessage> lastGroupMessages) {
        // A null or empty list returns before any transaction is opened.
        if (lastGroupMessages == null || lastGroupMessages.size() == 0) return;
        dao.insertOrReplaceInTx(lastGroupMessages);
    }

    @Override
    public List<LastGroupMessage> getGroupMessages(String userId, List<String> groupIds) {

        StringBuilder builder = new StringBuilder();

        // args[0] fills the USER_ID placeholder, then one entry per group id in list order,
        // matching the OR chain. For ids [a, b] the filter is "GROUP_ID = ? or GROUP_ID = ?" and
        // args is [userId, a, b].
        String[] args = new String[groupIds.size() + 1];
        args[0] = userId;

        for (int i = 0; i < groupIds.size(); i++) {

            if (i == 0) {
                builder.append(" GROUP_ID = ? ");
            } else {
                builder.append(" or GROUP_ID = ? ");
            }

            args[i + 1] = groupIds.get(i);
        }

        List<LastGroupMessage> lastGroupMessages = new ArrayList<>();

        //语句逻辑先是取出数据,然后进行 GROUP USER ID 分类, 分类取最大时间戳的数据
        String sqlSubSTR = " SELECT * FROM LAST_GROUP_MESSAGE where USER_ID = ? and ( " +
                builder + " )" +
                " order by TIMESTAMP DESC ";
        // Grouping by GROUP_USER_ID returns at most one row per distinct GROUP_USER_ID among the
        // selected rows.
        String sql = "SELECT t1.* FROM  (" +
                "( " + sqlSubSTR + " ) t1 " +
                ")  GROUP BY t1.GROUP_USER_ID ";
        Cursor cursor = dao.getDatabase().rawQuery(sql, args);
        while (cursor.moveToNext()) {
            // t1.* yields the table's own columns in table order, so the entity can be read from
            // column 0.
            LastGroupMessage message = dao.readEntity(cursor, 0);
            lastGroupMessages.add(message);
        }
        cursor.close();
        return lastGroupMessages;
    }
}
