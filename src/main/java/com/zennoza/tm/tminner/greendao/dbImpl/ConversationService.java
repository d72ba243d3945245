/*
 * Maintains each user's list of recent conversations in greenDAO's ConversationDao and builds a
 * separate list of pending conversations with raw SQL. Writes go through addOrUpdate, which merges
 * into an existing row for the same user and recent id. It first prefers a draft-type row, then
 * one with the same contact type, so repeated updates do not add rows. The reset methods run in a
 * session transaction, delete rows whose contact type is at most 10000 and add the given list
 * again through addOrUpdate. getAllPendingConversation joins pending rows with last-message and
 * friend tables and merges single and group entries, newest first.
 */
package com.zennoza.tm.tminner.greendao.dbImpl;

import android.database.Cursor;
import android.util.Log;

import com.zennoza.tm.tminner.android.pojo.sdkbean.conversation.ConversationInfoModel;
import com.zennoza.tm.tminner.greendao.dbInf.IConversationService;
import com.zennoza.tm.tminner.util.SDKContants;
import com.zennoza.tm.tminner.utility.ReflectionUtil;
import com.prirator.android.lib.capability.log.L;

import greendao.gen.Conversation;
import greendao.gen.ConversationDao;
import greendao.gen.ConversationPendingDao;
import greendao.gen.DaoSession;
import greendao.gen.FriendDao;
import greendao.gen.LastGroupMessageDao;
import greendao.gen.LastPersonMessageDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * 最近联系人服务类
 *
 */
public class ConversationService implements IConversationService
{
    /**
     * Logger named after the simple class name, used by the reset methods.
     */
    private final L logger = new L(getClass().getSimpleName());

    /**
     * DAO 数据
     */
    private ConversationDao dao = null;

    /**
     * ConversationService构造函数
     *
     * @param session
     * @throws Exception
     */
    public ConversationService(DaoSession session) throws Exception
    {
        if (session != null)
        {
            dao = session.getConversationDao();
        }
        else
        {
            throw new Exception("green dao session is null");
        }
    }

    @Override
    public Conversation addOrUpdate(Conversation conversation)
    {
        Conversation model = null;
        // 同一会话已有草稿记录时，合并到草稿记录
        QueryBuilder<Conversation> draftQb = dao.queryBuilder();
        // A draft row for the same user and recent id comes first. Example: if chat X has a draft
        // row, an incoming conversation for X is merged into that row instead of adding a second
        // row for X.
        draftQb.where(ConversationDao.Properties.UserId.eq(conversation.getUserId()),
            ConversationDao.Properties.RecentContactType.eq(SDKContants.recentContactType_draftMsg),
            ConversationDao.Properties.RecentId.eq(conversation.getRecentId()));
        // limit(1) stops unique() from throwing when several rows match.
        draftQb.limit(1);
        Query<Conversation> draftQuery = draftQb.build();
        model = draftQuery.unique();
        if (model != null)
        {
            ReflectionUtil.copyProperties(conversation, model); // 非空属性赋值
            dao.insertOrReplace(model);
            return model;
        }

        // 查找同类型的已有记录并合并
        QueryBuilder<Conversation> qb = dao.queryBuilder();
        // With no draft row, a row with the same user, contact type and recent id is merged
        // instead; if there is none, the conversation is inserted as given.
        qb.where(ConversationDao.Properties.UserId.eq(conversation.getUserId()),
            ConversationDao.Properties.RecentContactType.eq(conversation.getRecentContactType()),
            ConversationDao.Properties.RecentId.eq(conversation.getRecentId()));
        qb.limit(1);
        Query<Conversation> qbQuery = qb.build();
        model = qbQuery.unique();
        if (model != null)
        {
            ReflectionUtil.copyProperties(conversation, model); // 非空属性赋值
            conversation = model;
        }

        // When a match was found, the object written is the stored row, so insertOrReplace
        // overwrites that row by its key.
        dao.insertOrReplace(conversation);
        return conversation;
    }

    @Override
    public void resetRecentContract(final List<Conversation> conversations)
    {
        // runInTx makes the delete and all re-adds one unit; if an exception is thrown, none of it
        // is committed.
        dao.getSession().runInTx(new Runnable() {

            @Override
            public void run()
            {
                // 只删除类型不超过10000的记录
                DeleteQuery<Conversation> deleteQuery = dao.queryBuilder()
                        .where(ConversationDao.Properties.RecentContactType.le(10000L)).buildDelete();
                // Only contact types up to 10000 are removed, for all users. Example: a row of
                // type 10001 survives, while rows of types 0 and 1 are deleted.
                deleteQuery.executeDeleteWithoutDetachingEntities();
                logger.debug("reset conversation completed");
                for (Conversation conversation : conversations)
                {
                    // Each item passes through addOrUpdate, so repeated entries in the list merge
                    // into one row.
                    addOrUpdate(conversation);
                }
            }
        });
    }

    @Override
    public void resetRecentContractByViemModelList(final String userId,
        final List<ConversationInfoModel> conversationVms)
    {
        dao.getSession().runInTx(new Runnable() {

            @Override
            public void run()
            {
                // 只删除该用户类型不超过10000的记录
                DeleteQuery<Conversation> deleteQuery = dao.queryBuilder()
                    .where(ConversationDao.Properties.RecentContactType.le(10000L),
                        ConversationDao.Properties.UserId.eq(userId))
                    .buildDelete();
                // Unlike resetRecentContract, only this user's rows with type at most 10000 are
                // removed, so other users' rows stay.
                deleteQuery.executeDeleteWithoutDetachingEntities();

                for (ConversationInfoModel model : conversationVms)
                {
                    // Each view model supplies its wrapped Conversation to the same merge path.
                    addOrUpdate(model.getConversation());
                }
                logger.debug("reset conversation size:" + conversationVms.size());
            }
        });
    }

    /**
     * Sorted newest first by Timestamp; greenDAO's list() gives an empty list, not null, when the
     * user has no rows.
     */
    @Override
    public List<Conversation> getAll(String userId)
    {
        // 根据时间降序排列
        return dao.queryBuilder().where(ConversationDao.Properties.UserId.eq(userId)).orderDesc(
            ConversationDao.Properties.Timestamp).build().list();
    }

    @Override
    public List<Conversation> getAllByType(String userId, int contactType)
    {
        QueryBuilder<Conversation> qb = dao.queryBuilder();
        qb.where(ConversationDao.Properties.UserId.eq(userId),
            ConversationDao.Properties.RecentContactType.eq(contactType)).orderDesc(
            ConversationDao.Properties.Timestamp);
        // Same ordering as getAll, limited to one contact type.
        return qb.build().list();
    }

    @Override
    public void deleteOne(final Conversation conversation)
    {
        dao.getSession().runInTx(new Runnable() {
            @Override
            public void run()
            {
                // Matches contact type and recent id with no user id, so every user's row with
                // that pair is deleted.
                QueryBuilder<Conversation> qb = dao.queryBuilder();
                qb.where(ConversationDao.Properties.RecentContactType.eq(conversation.getRecentContactType()),
                    ConversationDao.Properties.RecentId.eq(conversation.getRecentId()));
                DeleteQuery<Conversation> deleteQuery = qb.buildDelete();
                deleteQuery.executeDeleteWithoutDetachingEntities();
            }
        });
    }

    @Override
    public void updateByContactType(Conversation conversation)
    {
        Conversation model = null;
        QueryBuilder<Conversation> qb = dao.queryBuilder();
        // Matches only user and contact type, so the first row of that type is updated whatever
        // its recent id is.
        qb.where(ConversationDao.Properties.UserId.eq(conversation.getUserId()),
            ConversationDao.Properties.RecentContactType.eq(conversation.getRecentContactType()));
        qb.limit(1);
        Query<Conversation> qbQuery = qb.build();
        model = qbQuery.unique();
        if (model != null)
        {
            ReflectionUtil.copyProperties(conversation, model); // 非空属性赋值
            conversation = model;
        }
        dao.insertOrReplace(conversation);
    }

    @Override
    public void updateByConversion(Conversation conversation)
    {
        Conversation model = null;
        QueryBuilder<Conversation> qb = dao.queryBuilder();
        // Uses the same three-key match as the second step of addOrUpdate, without checking for a
        // draft row first.
        qb.where(ConversationDao.Properties.UserId.eq(conversation.getUserId()),
            ConversationDao.Properties.RecentId.eq(conversation.getRecentId()),
            ConversationDao.Properties.RecentContactType.eq(conversation.getRecentContactType()));
        qb.limit(1);
        Query<Conversation> qbQuery = qb.build();
        model = qbQuery.unique();
        if (model != null)
        {
            ReflectionUtil.copyProperties(conversation, model); // 非空属性赋值
            conversation = model;
        }
        dao.insertOrReplace(conversation);
    }

    @Override
    public Conversation isExitVerilicationContact(String userId, int recentContactType)
    {
        QueryBuilder<Conversation> qb = dao.queryBuilder();
        qb.where(ConversationDao.Properties.UserId.eq(userId),
            ConversationDao.Properties.RecentContactType.eq(recentContactType));
        // Returns the first row of that type for the user, or null.
        qb.limit(1);
        return qb.build().unique();
    }

    @Override
    public Conversation isExitChatContact(String userId, String recentId, int recentContactType)
    {
        QueryBuilder<Conversation> qb = dao.queryBuilder();
        qb.where(ConversationDao.Properties.UserId.eq(userId),
            ConversationDao.Properties.RecentId.eq(recentId),
            ConversationDao.Properties.RecentContactType.eq(recentContactType));
        qb.limit(1);
        return qb.build().unique();
    }

    @Override
    public Conversation getChatByChatId(String userId, String chatId)
    {
        QueryBuilder<Conversation> qb = dao.queryBuilder();
        // Matches any contact type that has this recent id.
        qb.where(ConversationDao.Properties.UserId.eq(userId), ConversationDao.Properties.RecentId.eq(chatId));
        qb.limit(1);
        return qb.build().unique();
    }

    @Override
    public List<Conversation> getAllPendingConversation(String userId) {
        Log.i("getAllPending","开始 ");
        // First query: single-chat pending rows with CHAT_TYPE '0' and STATUS '0', grouped by
        // TARGET_ID. Each is left-joined to this user's last person messages where the target is
        // either FRIEND_UID or TO_USER_ID, then to the friend row for ROLE, newest first. A target
        // with no message gets a null TIMESTAMP.
        Cursor cursor = dao.getDatabase().rawQuery("SELECT t3.* , t4.ROLE  FROM " +
                "(SELECT t1.* ,t2.TIMESTAMP , t2.FRIEND_UID, t2.TO_USER_ID  From " +
                "(Select * FROM CONVERSATION_PENDING where USER_ID =? and CHAT_TYPE = '0' and STATUS = '0' " +
                "group by TARGET_ID) t1 left join " +
                "(SELECT * FROM  LAST_PERSON_MESSAGE where USER_ID = ? )t2 on (t1.TARGET_ID = t2.FRIEND_UID or t1.TARGET_ID = t2.TO_USER_ID)) t3 " +
                "left join " +
                "(SELECT * FROM FRIEND where USER_ID= ?  group by FRIEND_USER_ID)t4 on t3.TARGET_ID = t4.FRIEND_USER_ID" +
                "  order by t3.TIMESTAMP DESC",
                new String[]{userId, userId, userId});
        List<Conversation> conversations =new ArrayList<>();
        while (cursor.moveToNext()){
            boolean boo = false;
            // The join can give several rows for one target. A row is skipped when an entry
            // already built has a recent id equal to its FRIEND_UID or TO_USER_ID, so with the
            // descending order the newest row is kept.
            for(Conversation conversation : conversations){
                // Each column index is looked up from the generated DAO property's column name,
                // and a fixed index is used when getColumnIndex returns -1.
                String friendUid = cursor.getString(cursor.getColumnIndex(LastPersonMessageDao.Properties.FriendUid.columnName)
                        ==-1?6:cursor.getColumnIndex(LastPersonMessageDao.Properties.FriendUid.columnName));
                String toUserId = cursor.getString(cursor.getColumnIndex(LastPersonMessageDao.Properties.ToUserId.columnName)
                        ==-1?7:cursor.getColumnIndex(LastPersonMessageDao.Properties.ToUserId.columnName));
                if(conversation.getRecentId().equals(friendUid) ||
                        conversation.getRecentId().equals(toUserId)){
                    boo =true;
                    break;
                }
            }
            if(!boo){
                Conversation conversation =new Conversation();
                conversation.setUserId(cursor.getString(cursor.getColumnIndex(ConversationPendingDao.Properties.UserId.columnName) ==-1 ? 1
                        :cursor.getColumnIndex(ConversationPendingDao.Properties.UserId.columnName)));
                conversation.setRecentId(cursor.getString(cursor.getColumnIndex(ConversationPendingDao.Properties.TargetId.columnName)==-1 ? 2
                        :cursor.getColumnIndex(ConversationPendingDao.Properties.TargetId.columnName)));
                conversation.setRecentContactType(0);
                // A null TIMESTAMP from the left join is read by getLong as 0, which triggers the
                // fallback below.
                conversation.setTimestamp((cursor.getLong(cursor.getColumnIndex(LastPersonMessageDao.Properties.Timestamp.columnName)==-1 ? 5
                        :cursor.getColumnIndex(LastPersonMessageDao.Properties.Timestamp.columnName))));
                String roleStr = (cursor.getString(cursor.getColumnIndex(FriendDao.Properties.Role.columnName)==-1 ? 8
                        :cursor.getColumnIndex(FriendDao.Properties.Role.columnName)));
                // ROLE is read as text; null stays null, and any other value is converted with
                // Integer.parseInt.
                conversation.setRole(roleStr==null?null:Integer.parseInt(roleStr));

                // With no last message, the timestamp comes from the CONVERSATION row for the same
                // user and recent id if there is one; otherwise it stays 0.
                if(conversation.getTimestamp()==0){
                    Cursor cursorConversation = dao.getDatabase().rawQuery(
                            "SELECT * FROM CONVERSATION where USER_ID = ? and RECENT_ID = ?",
                            new String[]{userId,conversation.getRecentId()});
                    if (cursorConversation.moveToNext()){
                        conversation.setTimestamp(cursorConversation.getLong(cursorConversation.getColumnIndex(ConversationDao.Properties.Timestamp.columnName)));
                    }
                    // Each fallback cursor is closed right after its one read.
                    cursorConversation.close();
                }
                conversations.add(conversation);
            }
        }

        // Second query: group pending rows with CHAT_TYPE '1' and STATUS '0', each joined to the
        // newest TIMESTAMP among this user's LAST_GROUP_MESSAGE rows for that group.
        Cursor cursor1 = dao.getDatabase().rawQuery("SELECT t1.*, t2.TIMESTAMP FROM" +
                " (Select * FROM CONVERSATION_PENDING where USER_ID =? and CHAT_TYPE = '1' and STATUS = '0' )t1" +
                " left join" +
                " (Select MAX(TIMESTAMP) as TIMESTAMP ,group_id from LAST_GROUP_MESSAGE where USER_ID = ? group by group_id) t2" +
                " on t1.TARGET_ID = t2.GROUP_ID ",new String[]{userId,userId});
        List<Conversation> conversations1 =new ArrayList<>();
        while (cursor1.moveToNext()){
            Conversation conversation =new Conversation();
            conversation.setUserId(cursor1.getString(cursor1.getColumnIndex(ConversationPendingDao.Properties.UserId.columnName) ==-1 ? 1
                    :cursor.getColumnIndex(ConversationPendingDao.Properties.UserId.columnName)));
            conversation.setRecentId(cursor1.getString(cursor1.getColumnIndex(ConversationPendingDao.Properties.TargetId.columnName)==-1 ? 2
                    :cursor1.getColumnIndex(ConversationPendingDao.Properties.TargetId.columnName)));
            conversation.setRecentContactType(1);
            conversation.setTimestamp((cursor1.getLong(cursor1.getColumnIndex(LastGroupMessageDao.Properties.Timestamp.columnName)==-1 ? 5
                    :cursor1.getColumnIndex(LastGroupMessageDao.Properties.Timestamp.columnName))));
            // Group entries get role 0 and contact type 1, and have no duplicate check.
            conversation.setRole(0);
            if(conversation.getTimestamp()==0){
                Cursor cursorConversation = dao.getDatabase().rawQuery(
                        "SELECT * FROM CONVERSATION where USER_ID = ? and RECENT_ID = ?",
                        new String[]{userId,conversation.getRecentId()});
                if (cursorConversation.moveToNext()){
                    conversation.setTimestamp(cursorConversation.getLong(cursorConversation.getColumnIndex(ConversationDao.Properties.Timestamp.columnName)));
                }
                cursorConversation.close();
            }
            conversations1.add(conversation);
        }
        // Both main cursors are closed only after both result lists are built.
        cursor.close();
        cursor1.close();
        // Anonymous ArrayList that holds the single-chat entries followed by the group entries;
        // the sort below puts them in timestamp order.
        List<Conversation> conversations2 = new ArrayList<Conversation>(){{
            addAll(conversations);
            addAll(conversations1);
        }};
        Collections.sort(conversations2, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation o1, Conversation o2) {
                // The arguments are swapped to sort in descending order. Example: timestamps 300,
                // 100, 200 sort to 300, 200, 100. Long.compare avoids the overflow that
                // subtraction could cause.
                return Long.compare(o2.getTimestamp(), o1.getTimestamp());
            }
        });
        Log.i("getAllPending","完成 ");
        return conversations2;
    }
}
