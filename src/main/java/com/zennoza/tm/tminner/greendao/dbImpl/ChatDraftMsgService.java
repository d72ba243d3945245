/*
 * Keeps draft messages per user and chat through greenDAO's ChatDraftMsgDao. Lookups go through
 * the private fillWhere builders and end in unique(), so each key pair is expected to match at
 * most one row. addOrUpdateDraftMsg looks for an existing draft with the same keys and, when it
 * finds one, merges the new values into it before insertOrReplace writes it.
 */
package com.zennoza.tm.tminner.greendao.dbImpl;

import com.zennoza.tm.tminner.utility.ReflectionUtil;

import greendao.gen.ChatDraftMsg;
import greendao.gen.ChatDraftMsgDao;
import greendao.gen.DaoSession;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * 草稿数据库服务
 *
 */
public class ChatDraftMsgService
{
    /**
     * DAO 数据
     */
    private ChatDraftMsgDao dao = null;

    public ChatDraftMsgService(DaoSession session) throws Exception
    {
        // A null session throws, so dao is set for every other method.
        if (session != null)
        {
            dao = session.getChatDraftMsgDao();
        }
        else
        {
            throw new Exception("can't open greendao with null session");
        }
    }

    /**
     * 添加或跟新草稿箱消息
     *
     * @param userID
     * @param aModel
     */
    public void addOrUpdateDraftMsg(String userID, ChatDraftMsg aModel)
    {
        // The chat type and chat id are read from aModel itself, so aModel must not be null. A
        // found row receives aModel's properties through ReflectionUtil and is written back;
        // otherwise aModel is inserted as a new draft.
        ChatDraftMsg model = getChatDraftMsg(userID, aModel.getChatType(), aModel.getChatId());
        if (model != null)
        {
            ReflectionUtil.copyProperties(aModel, model); // 非空属性赋值
            aModel = model;
        }
        dao.insertOrReplace(aModel);
    }

    /**
     * 获取草稿箱的消息
     *
     * @param userId
     * @param chatType
     * @param chatId
     * @return
     */
    public ChatDraftMsg getChatDraftMsg(String userId, int chatType, String chatId)
    {
        // unique() returns null when no draft matches and throws when more than one row matches.
        return fillWhere(userId, chatType, chatId).unique();
    }

    /**
     * 填充草稿箱查询条件
     *
     * @param userId
     * @param chatType
     * @param chatId
     * @return
     */
    private QueryBuilder<ChatDraftMsg> fillWhere(String userId, int chatType, String chatId)
    {
        // Returns the builder without running it, so the caller chooses the terminal call such as
        // unique().
        QueryBuilder<ChatDraftMsg> queryBuilder = dao.queryBuilder().where(
            ChatDraftMsgDao.Properties.UserId.eq(userId),
           ChatDraftMsgDao.Properties.ChatId.eq(chatId));

        return queryBuilder;
    }

    /**
     *  通过userId chatId删除草稿箱数据
     *
     * @param userId
     * @param chatId
     */
    public void deleteDraftMsgById(String userId, int chatType, String chatId)
    {

        ChatDraftMsg chatDraftMsg = getChatDraftMsg(userId, chatType, chatId);
        // When no draft exists the delete is skipped, so a second call has no further effect.
        if(chatDraftMsg != null){
            dao.delete(chatDraftMsg);
        }
    }

    /**
     *getUserDraftMsgList
     * 草稿箱数据列表
     *
     * @param userId
     * @return
     */
    public List<ChatDraftMsg> getUserDraftMsgList(String userId){
        // Builds a new query on each call and returns all of the user's drafts with no ordering
        // applied; it returns an empty list when there are none.
        return dao.queryBuilder().where(ChatDraftMsgDao.Properties.UserId.eq(userId))
                .build().list();
    }

     /**
     * 获取草稿箱的消息
     *
     * @param userId
     * @param chatId
     * @return
     */
    public ChatDraftMsg getChatDraftMsg(String userId,String chatId)
    {
        // Does the same lookup as the three-argument overload, for callers that have no chat type.
        return fillWhere(userId, chatId).unique();
    }

    /**
     * 填充草稿箱查询条件
     *
     * @param userId
     * @param chatId
     * @return
     */
    private QueryBuilder<ChatDraftMsg> fillWhere(String userId, String chatId)
    {
        QueryBuilder<ChatDraftMsg> queryBuilder = dao.queryBuilder().where(
                ChatDraftMsgDao.Properties.UserId.eq(userId),
                ChatDraftMsgDao.Properties.ChatId.eq(chatId));

        return queryBuilder;
    }
}
