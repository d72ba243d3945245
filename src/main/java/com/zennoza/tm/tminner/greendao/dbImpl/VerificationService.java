/*
 * Stores friend verification requests per user, keyed by sender and uuid. Writes find an existing
 * row through fillWhere, which matches uuid only when one is given, and overwrite it. Reads return
 * the newest request, all requests newest first, the first request with the
 * StatusCode.AGREE_OR_REFUSE code, one request by uuid or server message id, or a count of
 * requests after a timestamp.
 */
package com.zennoza.tm.tminner.greendao.dbImpl;

import com.zennoza.tm.tminner.android.pojo.viewmodel.verification.StatusCode;
import com.zennoza.tm.tminner.greendao.dbInf.IVerificationService;
import com.zennoza.tm.tminner.utility.ReflectionUtil;
import com.prirator.android.lib.util.GeneralUtils;

import greendao.gen.DaoSession;
import greendao.gen.Verification;
import greendao.gen.VerificationDao;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class VerificationService implements IVerificationService {
    private VerificationDao dao = null;

    public VerificationService(DaoSession session) throws Exception {
        if (session == null)
            throw new Exception("can't open greendao with null session");
        dao = session.getVerificationDao();
    }

    @Override
    public void addOrUpdate(String userId, Verification verification) {
        // The uuid is passed as the svrMsgId argument; fillWhere compares it with the Uuid column,
        // not SvrMsgId.
        Verification t = getVerification(userId, verification.getSrcUserId(), verification.getUuid());
        if (t != null) {
            // A found row gets the incoming values copied onto it and is saved instead of the new
            // object.
            ReflectionUtil.copyProperties(verification, t);
            verification = t;
        }
        dao.insertOrReplace(verification);
    }

    /**
     * 获取最新的验证信息
     *
     * @param userId
     * @return
     */
    @Override
    public Verification getNewVerification(String userId) {
        QueryBuilder<Verification> builder = dao.queryBuilder().where(VerificationDao.Properties.UserId.eq(userId));
        // All of the user's rows are loaded and sorted by Timestamp descending, and only the first
        // is used; an empty result gives null.
        builder.orderDesc(VerificationDao.Properties.Timestamp);
        List<Verification> list = builder.build().list();
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * 获取所有的验证信息，按时间倒序
     *
     * @param userId 当前登陆用户
     * @return
     */
    @Override
    public List<Verification> getAll(String userId) {
        QueryBuilder<Verification> builder = dao.queryBuilder().where(VerificationDao.Properties.UserId.eq(userId));
        builder.orderDesc(VerificationDao.Properties.Timestamp);
        return builder.build().list();
    }


    /**
     * 获取可用好友请求验证消息(非拒绝)
     *
     * @return
     */

    @Override
    public Verification getVaildVerification(String userId, String fromUserId) {
        // in() is given the single code from StatusCode.AGREE_OR_REFUSE, so only rows whose Status
        // equals that code match.
        QueryBuilder<Verification> builder = dao.queryBuilder().where(VerificationDao.Properties.UserId.eq(userId),
                VerificationDao.Properties.SrcUserId.eq(fromUserId),
                VerificationDao.Properties.Status.in(StatusCode.AGREE_OR_REFUSE.getCode()));
        // limit(1) lets unique() return one row even when several match.
        builder.limit(1);
        return builder.unique();
    }


    /**
     * 更新是否同意状态
     *
     * @param fromUserId
     * @param status
     */
    @Override
    public void updateStatus(String userId, String fromUserId, int status) {
        // Same filter as getVaildVerification, so the row changed is the one that method would
        // return.
        QueryBuilder<Verification> builder = dao.queryBuilder().where(VerificationDao.Properties.UserId.eq(userId),
                VerificationDao.Properties.SrcUserId.eq(fromUserId),
                VerificationDao.Properties.Status.in(StatusCode.AGREE_OR_REFUSE.getCode()));
        builder.limit(1);
        Verification v = builder.unique();
        if (v != null) {
            // The int status is stored as its decimal string, for example 2 becomes "2".
            v.setStatus(status + "");
            // insertOrReplace on a loaded row rewrites it under its existing key.
            dao.insertOrReplace(v);
        }
    }


    /**
     * 根据uuid获取验证消息
     *
     * @param
     * @return
     */
    @Override
    public Verification getVaildVerificationByUuid(String userId, String uuid) {
        QueryBuilder<Verification> builder = dao.queryBuilder().where(VerificationDao.Properties.UserId.eq(userId),
                VerificationDao.Properties.Uuid.eq(uuid));
        builder.limit(1);
        return builder.unique();
    }

    /**
     * Matches the SvrMsgId column, while fillWhere compares its svrMsgId argument with Uuid.
     */
    public Verification getVerificationBySvrMsgId(String userId, String fromUserId, String svrMsgId) {
        QueryBuilder<Verification> builder = dao.queryBuilder().where(VerificationDao.Properties.UserId.eq(userId),
                VerificationDao.Properties.SrcUserId.eq(fromUserId), VerificationDao.Properties.SvrMsgId.eq(svrMsgId));
        builder.limit(1);
        return builder.unique();
    }

    /**
     * 封装一下where 方便以后复用
     *
     * @param svrMsgId
     * @param fromUserId
     * @return
     */
    private QueryBuilder<Verification> fillWhere(String userId, String fromUserId, String svrMsgId) {
         // A null or empty svrMsgId drops the uuid condition, widening the match to every request
         // from that sender.
         if(GeneralUtils.isNotNullOrEmpty(svrMsgId)){
             return dao.queryBuilder().where(VerificationDao.Properties.UserId.eq(userId),
                     VerificationDao.Properties.SrcUserId.eq(fromUserId),
                     VerificationDao.Properties.Uuid.eq(svrMsgId));
         }
        // When svrMsgId is empty, only user and sender filter.
        return dao.queryBuilder().where(VerificationDao.Properties.UserId.eq(userId),
                VerificationDao.Properties.SrcUserId.eq(fromUserId));
    }


    public Verification getVerification(String userId, String fromUserId, String svrMsgId) {
        QueryBuilder<Verification> builder = fillWhere(userId, fromUserId, svrMsgId);
        // No limit is set, and greenDAO's unique() throws a DaoException when more than one row
        // matches. An empty svrMsgId makes that possible when a sender has several requests.
        return builder.unique();
    }

    /**
     * 计算未读消息数
     *
     * @param userId
     * @return
     */
    public int unreadCount(String userId, long timestamp) {
        // Counts rows strictly newer than timestamp, so a row at exactly that time is left out.
        // Example: rows at 100, 200 and 300 with timestamp 200 give 1.
        QueryBuilder<Verification> builder = dao.queryBuilder();
        //找到该时间戳之后收到的消息
        builder.where(VerificationDao.Properties.UserId.eq(userId),
                VerificationDao.Properties.Timestamp.gt(timestamp));
        List<Verification> list = builder.build().list();
        // The result equals the list size; an empty list gives 0.
        return list.size() > 0 ? list.size() : 0;
    }


}
