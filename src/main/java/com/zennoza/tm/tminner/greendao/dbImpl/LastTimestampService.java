/*
 * Keeps timestamps in LastTimestamp rows keyed by user, contact and a numeric type, through the
 * DAO from the given session. Saves look up an existing row for the same key and write back that
 * stored instance. When contactId is empty it is set to the userId, and getDataTimestamp(userId,
 * type) reads exactly that self-keyed entry. Reads take the row with the newest timestamp for the
 * key and return 0 when there is none.
 */
package com.zennoza.tm.tminner.greendao.dbImpl;

import com.zennoza.tm.tminner.greendao.dbInf.ILastTimestampService;
import com.zennoza.tm.tminner.utility.ReflectionUtil;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;

import greendao.gen.DaoSession;
import greendao.gen.LastTimestamp;
import greendao.gen.LastTimestampDao;

import java.util.List;

/**
 * 时间戳数据操作接口
 */
public class LastTimestampService implements ILastTimestampService {

    private LastTimestampDao dao;
    /**
     * Logger tagged with the runtime class name; used only by the lookup methods for debug and
     * info lines.
     */
    private final L logger = new L(this.getClass().getSimpleName());
    private static final String GLOBAL_USER_ID = "0";

    /**
     * 外部传入session 进行初始化
     *
     * @param session
     * @throws Exception
     */
    public LastTimestampService(DaoSession session) throws Exception {
        if (session == null) {
            throw new Exception("can't open greendao with null session");
        }
        this.dao = session.getLastTimestampDao();
    }

    @Override
    public void addOrUpdate(LastTimestamp lastTimestamp) {
        // Defaulting an empty contactId to userId makes a user-level entry. For example, ("u1",
        // "", 3) is stored as ("u1", "u1", 3), which getDataTimestamp("u1", 3) finds.
        if (GeneralUtils.isNullOrEmpty(lastTimestamp.getContactId())) {
            lastTimestamp.setContactId(lastTimestamp.getUserId());
        }
        LastTimestamp timestamp = get(lastTimestamp.getUserId(), lastTimestamp.getContactId(), lastTimestamp.getType());
        if (timestamp != null) {
            // Incoming and stored entities are passed to copyProperties, and the stored instance,
            // with its existing key, is what insertOrReplace writes.
            ReflectionUtil.copyProperties(lastTimestamp, timestamp);
            lastTimestamp = timestamp;
        }
        dao.insertOrReplace(lastTimestamp);
    }

    @Override
    public void addOrUpdate(String userId, String contactId, long type, long timestamp) {
        LastTimestamp lastTimestamp = new LastTimestamp();
        lastTimestamp.setTimestamp(timestamp);
        lastTimestamp.setType(type);
        lastTimestamp.setUserId(userId);
        lastTimestamp.setContactId(contactId);
        //调用addOrUpdate
        addOrUpdate(lastTimestamp);
    }

    @Override
    public long getDataTimestamp(String userId, long type) {
        // Reads the self-keyed entry where contactId equals userId, as saved when no contact was
        // given.
        LastTimestamp lastTimestamp = get(userId, userId, type);
        long tsmap = lastTimestamp == null ? 0 : lastTimestamp.getTimestamp();
        logger.debug("getDataTimestamp usid:" + userId + " type " + type + "ts :" + tsmap);
        return tsmap;
    }

    @Override
    public long getDataTimestampByType(String userId, long type) {
        // Ignores contactId, so the newest timestamp of this type across all of the user's
        // contacts is returned.
        LastTimestamp lastTimestamp = getByType(userId, type);
        long tsmap = lastTimestamp == null ? 0 : lastTimestamp.getTimestamp();
        logger.debug("getDataTimestamp usid:" + userId + " type " + type + "ts :" + tsmap);
        return tsmap;
    }

    @Override
    public boolean getDataTimestampExit(String userId, long type) {
        // True when the user has any row of this type, whatever its contact.
        List<LastTimestamp> timestampList = dao.queryBuilder()
                .where(LastTimestampDao.Properties.UserId.eq(userId), LastTimestampDao.Properties.Type.eq(type))
                .orderDesc(LastTimestampDao.Properties.Timestamp)
                .list();
        if (timestampList != null && timestampList.size() > 0) {
            logger.info("getDataTimestamp usid:" + userId + " type " + type + "ts :" + timestampList.get(0).getTimestamp());
            return true;
        }
        return false;
    }

    @Override
    public long getDataTimestamp(String userId, String contactId, long type) {
        LastTimestamp lastTimestamp = get(userId, contactId, type);
        return lastTimestamp == null ? 0 : lastTimestamp.getTimestamp();
    }

    @Override
    public List<LastTimestamp> getDataTimestampList(String userId, long... types) {
        // IN 条件需要逐个传入类型值, 不能直接传 long[]
        Object[] typeValues = new Object[types == null ? 0 : types.length];
        for (int i = 0; i < typeValues.length; i++) {
            typeValues[i] = types[i];
        }
        return dao.queryBuilder().where(LastTimestampDao.Properties.UserId.eq(userId), LastTimestampDao.Properties.Type.in(typeValues)).list();
    }


    private LastTimestamp get(String userId, String contactId, long type) {
        List<LastTimestamp> lastTimestamps = dao.queryBuilder()
                .where(
                        LastTimestampDao.Properties.UserId.eq(userId),
                        LastTimestampDao.Properties.ContactId.eq(contactId),
                        LastTimestampDao.Properties.Type.eq(type)
                )
                .orderDesc(LastTimestampDao.Properties.Timestamp)
                .limit(1)
                .list();
        // With ordering by timestamp descending and limit 1, duplicates for the same key resolve
        // to the newest one.
        return lastTimestamps.size() > 0 ? lastTimestamps.get(0) : null;
    }

    private LastTimestamp getByType(String userId, long type) {
        List<LastTimestamp> lastTimestamps = dao.queryBuilder()
                .where(LastTimestampDao.Properties.UserId.eq(userId), LastTimestampDao.Properties.Type.eq(type))
                .orderDesc(LastTimestampDao.Properties.Timestamp)
                .limit(1)
                .list();
        // Same newest-first pick as get, but without the contact condition.
        return lastTimestamps.size() > 0 ? lastTimestamps.get(0) : null;
    }

}
