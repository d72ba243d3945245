package com.zennoza.tm.tminner.greendao.dbImpl;

import android.database.Cursor;

import com.zennoza.tm.tminner.utility.ReflectionUtil;
import com.prirator.android.lib.util.GeneralUtils;

import greendao.gen.DaoSession;
import greendao.gen.ViewReply;
import greendao.gen.ViewReplyDao;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewReply 数据模型 实现
 *
 */
public class ViewReplyService {

    private ViewReplyDao dao = null;

    /**
     * 外层调用方不应该对这个构造进行判空
     * @param session 回话
     * @throws Exception 异常
     */
    public ViewReplyService(DaoSession session) throws Exception {
        if(session == null)
            throw new Exception("can't open greendao with null session");
        dao = session.getViewReplyDao();
    }

    public void addOrUpdate(String userId, ViewReply reply) {
        // Matching is by user, svrMsgId and quoteId. A found row is overwritten in place.
        ViewReply temp = getViewReply(userId, reply.getSvrMsgId(), reply.getQuoteId());
        if(temp != null){
            ReflectionUtil.copyProperties(reply, temp);
            reply = temp;
        }
        dao.insertOrReplace(reply);
    }
    /**
     * 根据用户id、回复消息主键、引用消息 获取 回复数据
     *
     * @param userId   用户id
     * @param svrMsgId 保存回复消息的主键
     * @param quoteId  回复的QuoteMsgRef来自哪条消息
     * @return ViewReply
     */
    public ViewReply getViewReply(String userId, String svrMsgId, String quoteId) {
        // With several matches, the first is returned in no fixed order. With none, null is
        // returned.
        List<ViewReply> objs = dao.queryBuilder()
                .where(ViewReplyDao.Properties.UserId.eq(userId),
                        ViewReplyDao.Properties.SvrMsgId.eq(svrMsgId),
                        ViewReplyDao.Properties.QuoteId.eq(quoteId)).list();
        if (objs != null && !objs.isEmpty()) {
            ViewReply viewFile = objs.get(0);
            if (viewFile !=null){
                return viewFile;
            }
        }
        return null;
    }

    /**
     * 根据用户 id 、回复的QuoteMsgRef来自哪条消息 获取 数据
     * @param userId        用户id
     * @param quoteId       回复的QuoteMsgRef来自哪条消息
     * @return     ViewReply
     */
    public ViewReply getViewReply(String userId, String quoteId) {
        // Only user and quoteId filter, so any reply quoting that message qualifies.
        List<ViewReply> objs = dao.queryBuilder()
                .where(ViewReplyDao.Properties.UserId.eq(userId),
                        ViewReplyDao.Properties.QuoteId.eq(quoteId)).list();
        if (objs != null && !objs.isEmpty()) {
            ViewReply viewFile = objs.get(0);
            if (viewFile !=null){
                return viewFile;
            }
        }
        return null;
    }

    /**
     * 是否存在
     * @param userId 用户id
     * @param quoteId 回复的QuoteMsgRef来自哪条消息
     * @return boolean
     */
    public boolean isExitViewReply(String userId, String quoteId){
        // True if at least one reply for this user quotes quoteId.
        if(GeneralUtils.isNotNull(getViewReply(userId, quoteId))){
            return true;
        }
        return  false;
    }

    /**
     *递归查询回复
     * @param userId    用户id
     * @param svrMsgId  主键
     */
    public ArrayList<String> getViewReplyList(String userId, String svrMsgId) {

        ArrayList<String> list = new ArrayList<String>();
        try {
            // The recursive query starts from the user's rows that quote svrMsgId. It then
            // repeatedly adds rows quoting any message already found, covering the whole reply
            // tree. UNION drops repeated rows, so a quote cycle ends instead of looping. The
            // recursive step keeps to the same USER_ID.
            String sql = "with recursive temp (USER_ID,SVR_MSG_ID,QUOTE_ID,EXTEND)as \n(\n" +
                    "select USER_ID,SVR_MSG_ID,QUOTE_ID,EXTEND from VIEW_REPLY where USER_ID = ? " +
                    "and QUOTE_ID = ? \n" +
                    "UNION \n" +
                    "select a.USER_ID,a.SVR_MSG_ID,a.QUOTE_ID,a.EXTEND from VIEW_REPLY a,temp b " +
                    "where b.SVR_MSG_ID=a.QUOTE_ID and a.USER_ID=b.USER_ID\n)\n" +
                    "select * from temp;";
            // Bind order is userId, then svrMsgId, which is compared with QUOTE_ID.
            Cursor cursor = dao.getDatabase().rawQuery(sql, new String[]{userId, svrMsgId});
            try {
                while (cursor.moveToNext()) {
                    // Only message ids are collected, in the order the query yields them.
                    list.add(cursor.getString(cursor.getColumnIndex("SVR_MSG_ID")));
                }
            } finally {
                cursor.close();
            }
        } catch (Exception ex) {
            // On any failure, the ids read so far are returned, possibly none.
            ex.printStackTrace();
        }
        return list;
    }

}
