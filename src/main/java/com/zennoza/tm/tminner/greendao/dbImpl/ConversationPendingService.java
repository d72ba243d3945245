/*
 * Holds per-user pending records for conversations in greenDAO's ConversationPendingDao.
 * upDataConversationPending deletes any rows for the record's user and target and stores the
 * record again only when its status is 0. It then posts a BizRxBus notice so that listeners reload
 * pending state. resetConversationPending replaces the whole table with a new list.
 * ConversationService reads these rows with raw SQL when it builds its pending list.
 */
package com.zennoza.tm.tminner.greendao.dbImpl;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;

import greendao.gen.ConversationPending;
import greendao.gen.ConversationPendingDao;
import greendao.gen.DaoSession;

import java.util.List;

import org.greenrobot.greendao.query.DeleteQuery;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class ConversationPendingService
{
    /**
     * DAO 数据
     */
    private final ConversationPendingDao conversationPendingDao;

    public ConversationPendingService(DaoSession session) throws Exception
    {
        if (session != null)
        {
            conversationPendingDao = session.getConversationPendingDao();
        }
        else
        {
            throw new Exception("can't open greendao with null session");
        }
    }

    /**
     * 获取用户的所有 pending 记录
     * @param uid
     * @return
     */
    public List<ConversationPending> getCoversationPending(String uid){
        List<ConversationPending> query = conversationPendingDao.queryBuilder()
                .where(ConversationPendingDao.Properties.UserId.eq(uid)).build().list();
        return query;
    }

    /**
     * 重设 pending 值
     */
    public void resetConversationPending(List<ConversationPending> list){
        // deleteAll removes rows for every user, not only the users in list; the new rows are then
        // inserted in one transaction.
        conversationPendingDao.deleteAll();
        conversationPendingDao.insertInTx(list);
    }

    /**
     *  更新 单个 pending
     */
    public void upDataConversationPending(ConversationPending conversationPending){
        DeleteQuery<ConversationPending> deleteQuery = conversationPendingDao.queryBuilder()
                .where(ConversationPendingDao.Properties.UserId.eq(conversationPending.getUserId()),
                        ConversationPendingDao.Properties.TargetId.eq(conversationPending.getTargetId()))
                .buildDelete();
        // The delete does not detach cached entities, so objects already loaded from the session
        // stay in memory.
        deleteQuery.executeDeleteWithoutDetachingEntities();
        // Only status 0 is written back. Example: a record with status 1 for user U and target T
        // just leaves no row for U/T.
        if(conversationPending.getStatus()==0){
            conversationPendingDao.insertOrReplace(conversationPending);
        }
        // 通知 pending 变化
        BizRxBus.getDefault().post(
                new BizMtNotice(MTBIZTYPE.UNKNOWN,
                        new MessageModel(HandlerMsg.WHAT_UPDATE_PENDING_ALL_MSG_FOR_CONVERSATION)));

    }
}
