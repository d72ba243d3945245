/*
 * Saves and queries official-account messages in a greenDAO table, always scoped by user id and
 * usually by official-account id. A message is identified by its server id (SvrMsgId). insert
 * refuses a duplicate pair of user and server id, while addOrUpdate looks up by user, account and
 * server id and rewrites the match it finds. Reads order by Timestamp descending and page with
 * limit and offset, giving newest-first slices, the latest message or the one before it.
 */
package com.zennoza.tm.tminner.greendao.dbImpl;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageIsUnread;
import com.zennoza.tm.tminner.greendao.dbInf.IOfficialAccountMsgService;
import com.zennoza.tm.tminner.utility.ReflectionUtil;
import com.prirator.android.lib.util.GeneralUtils;

import greendao.gen.DaoSession;
import greendao.gen.OfficialAccountMsg;
import greendao.gen.OfficialAccountMsgDao;
import greendao.gen.OfficialAccountMsgDao.Properties;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class OfficialAccountMsgService implements IOfficialAccountMsgService {
    private OfficialAccountMsgDao dao = null;

    public OfficialAccountMsgService(DaoSession daoSession) throws Exception {
        if (daoSession == null) {
            throw new Exception("can't open greendao with null session");
        }
        dao = daoSession.getOfficialAccountMsgDao();
    }

	@Override
	public boolean isExist(String userId, String msgId) {

		// count() runs a COUNT query, so no entities are loaded just to test existence; the
		// account id plays no part in this check.
		return dao.queryBuilder().where(Properties.UserId.eq(userId), Properties.SvrMsgId.eq(msgId)).count() > 0;
	}

	@Override
	public boolean insert(OfficialAccountMsg officialAccountMsg) {
		// Returns false both for an existing message and when insert yields no positive row id, so
		// callers cannot tell the two cases apart.
		if (isExist(officialAccountMsg.getUserId(), officialAccountMsg.getSvrMsgId())) {
			return false;
		} else {
			long id = dao.insert(officialAccountMsg);
			return id > 0 ? true : false;
		}
	}

    /**
     * count is unboxed for limit, so a null count throws NullPointerException; the result is the
     * newest count messages of the account.
     */
    public List<OfficialAccountMsg> getOfficialMessages(String userId, String officialAccountId, Integer count) {
        QueryBuilder<OfficialAccountMsg> qb = dao.queryBuilder();
        qb.where(Properties.UserId.eq(userId),Properties.OfficialAccountId.eq(officialAccountId));
        qb.orderDesc(Properties.Timestamp);
        qb.limit(count);
        return qb.build().list();
    }

    @Override
    public OfficialAccountMsg addOrUpdate(OfficialAccountMsg msg) {
        
        if(GeneralUtils.isNull(msg)){
            return null;
        }
        // This lookup also matches on official-account id, so a stored message with the same
        // server id under another account is not taken as the old one here, unlike in isExist.
        OfficialAccountMsg oldOne = this.findMessage(msg.getUserId(), msg.getOfficialAccountId(), msg.getSvrMsgId());
        if(oldOne != null){
           ReflectionUtil.copyProperties(msg, oldOne);
           msg = oldOne;
        }
        dao.insertOrReplace(msg);
        return msg;
    }

    public OfficialAccountMsg findMessage(String userId,String svrMsgId) {
        QueryBuilder<OfficialAccountMsg> qb = dao.queryBuilder();
        qb.where(Properties.UserId.eq(userId),Properties.SvrMsgId.eq(svrMsgId));
        // Ordering by Id descending plus limit(1) picks the most recently inserted row when
        // several share the server id.
        qb.orderDesc(Properties.Id);
        qb.limit(1);
        List<OfficialAccountMsg> msgList = qb.build().forCurrentThread().list();
        if(msgList != null && msgList.size() > 0){
            return msgList.get(0);
        }
        return null;
    }
	
    public OfficialAccountMsg findMessage(String userId, String officialAccountId, String svrMsgId) {
        QueryBuilder<OfficialAccountMsg> qb = dao.queryBuilder();
        qb.where(Properties.UserId.eq(userId),
                Properties.OfficialAccountId.eq(officialAccountId),
                Properties.SvrMsgId.eq(svrMsgId));
        qb.orderDesc(Properties.Id);
        qb.limit(1);
        List<OfficialAccountMsg> msgList = qb.build().forCurrentThread().list();
        if(msgList != null && msgList.size() > 0){
            return msgList.get(0);
        }
        return null;
    }
    
    /**
     * Sums MessageIsUnread.officialCount over every message of the account stamped strictly after
     * timestamp; if officialCount returns 1 for each of three such messages the result is 3, and a
     * message stamped exactly at timestamp is not counted.
     */
    public int unreadCount(String userId, String officialAccountId, long timestamp){
    	QueryBuilder<OfficialAccountMsg> qb = dao.queryBuilder();
        qb.where(Properties.UserId.eq(userId),
                Properties.OfficialAccountId.eq(officialAccountId),
                Properties.Timestamp.gt(timestamp));
        List<OfficialAccountMsg> list = qb.build().list();
        int count = 0;
        for (OfficialAccountMsg msg : list) {
            count = count + MessageIsUnread.officialCount(msg.getFromUserId());
        }
        return count;
    }

    public List<OfficialAccountMsg> getOfficialMsgByTime(String userId, String officialAccountId,long timestamp,int limit) {
        QueryBuilder<OfficialAccountMsg> qb = dao.queryBuilder();
        // le makes the bound inclusive, so a message stamped exactly at timestamp is included;
        // with limit 20 this returns up to twenty messages at or before it, newest first.
        qb.where(Properties.UserId.eq(userId),Properties.OfficialAccountId.eq(officialAccountId),Properties.Timestamp.le(timestamp));
        qb.orderDesc(Properties.Timestamp);
        qb.limit(limit);
        return qb.build().list();
    }

    public OfficialAccountMsg getLastOfficialMsg(String userId, String officialAccountId) {
        QueryBuilder<OfficialAccountMsg> qb = dao.queryBuilder();
        qb.where(Properties.UserId.eq(userId), Properties.OfficialAccountId.eq(officialAccountId));
        qb.orderDesc(Properties.Timestamp);
        // limit(1) keeps unique() from throwing when several rows match; it returns null when the
        // account has no messages.
        return qb.limit(1).build().forCurrentThread().unique();
    }
    
    public OfficialAccountMsg getLastSecondOfficailMsg(String userId, String officialAccountId) {
        QueryBuilder<OfficialAccountMsg> qb = dao.queryBuilder();
        qb.where(Properties.UserId.eq(userId), Properties.OfficialAccountId.eq(officialAccountId));
        qb.orderDesc(Properties.Timestamp);
        // offset(1) skips the newest message, so this yields the second newest, or null when fewer
        // than two exist; greenDAO accepts an offset only together with a limit.
        return qb.limit(1).offset(1).build().forCurrentThread().unique();
    }
}
