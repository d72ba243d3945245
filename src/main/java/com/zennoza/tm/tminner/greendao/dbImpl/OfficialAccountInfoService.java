/*
 * Keeps a user's official-account records in a greenDAO table, looked up by user id plus
 * official-account id. getOfficialAccount returns the newest match by Timestamp and backs
 * addOrUpdateAccount, updateOfficialStatus and isExitsOfficialAccount, so when duplicates exist
 * those methods all act on that newest row. Status is stored as a string, and both list queries
 * keep only rows whose status is "1".
 */
package com.zennoza.tm.tminner.greendao.dbImpl;

import com.zennoza.tm.tminner.greendao.dbInf.IOfficialAccountInfoService;
import com.zennoza.tm.tminner.utility.ReflectionUtil;
import com.prirator.android.lib.util.GeneralUtils;

import greendao.gen.DaoSession;
import greendao.gen.OfficialAccountInfo;
import greendao.gen.OfficialAccountInfoDao;
import greendao.gen.OfficialAccountInfoDao.Properties;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class OfficialAccountInfoService implements IOfficialAccountInfoService{
        private OfficialAccountInfoDao dao = null;

        public OfficialAccountInfoService(DaoSession daoSession) throws Exception {
            if (daoSession == null) {
                throw new Exception("can't open greendao with null session");
            }
            dao = daoSession.getOfficialAccountInfoDao();
        }
    @Override
    public void addOrUpdateAccount(OfficialAccountInfo info) {
        // A null record is ignored rather than written.
        if (info == null) {
            return;
        }
        // When a stored row matches, ReflectionUtil.copyProperties is called with the incoming
        // object and the loaded one, and the loaded entity is what insertOrReplace writes;
        // otherwise the incoming object is written as given.
        OfficialAccountInfo dbInfo = getOfficialAccount(info.getUserId(), info.getOfficialAccountId());
        if (dbInfo != null) {
            ReflectionUtil.copyProperties(info, dbInfo);
            info = dbInfo;
        }
        dao.insertOrReplace(info);
    }

    @Override
    public OfficialAccountInfo getOfficialAccount(String userId, String officialAccountId) {
        QueryBuilder<OfficialAccountInfo> queryBuilder = dao.queryBuilder();
        List<OfficialAccountInfo> accList = queryBuilder.where(
                Properties.UserId.eq(userId),
                Properties.OfficialAccountId.eq(officialAccountId)
        ).orderDesc(Properties.Timestamp).build().list();
        if (accList != null && accList.size() > 0) {
            return accList.get(0);
        }
        return null;
    }

    @Override
    public List<OfficialAccountInfo> getOfficialAccouts(String userId) {
        // Same filter as getAllOfficialAccountInfo but without ordering, so rows come back in
        // whatever order the database returns them.
        return dao.queryBuilder().where(
                Properties.UserId.eq(userId),
                Properties.Status.eq("1")
        ).build().list();
    }

    @Override
    public List<OfficialAccountInfo> getAllOfficialAccountInfo(String userId) {
        return dao.queryBuilder().where(
                Properties.UserId.eq(userId),
                Properties.Status.eq("1")
        ).orderDesc(Properties.Timestamp).build().list();
    }

    @Override
    public List<String> getOfficialAccoutIds(String userId) {
        QueryBuilder<OfficialAccountInfo> queryBuilder = dao.queryBuilder();
        List<OfficialAccountInfo> accountInfoList=queryBuilder.where(Properties.UserId.eq(userId)).build().forCurrentThread().list();
        List<String> officialAccountIdList=new ArrayList<String>();
        for (OfficialAccountInfo info : accountInfoList) {
            officialAccountIdList.add(info.getOfficialAccountId());
        }
        return officialAccountIdList;
    }

    @Override
    public void updateOfficialStatus(String userId,
                                     String officialAccountId, int status) {
        // An account not stored for the user (getOfficialAccount returns null) is left alone.
        OfficialAccountInfo info=getOfficialAccount(userId,officialAccountId);
        if (info == null) {
            return;
        }
        // The int is stored as its decimal string, so status 1 becomes "1" and the row then
        // appears in getOfficialAccouts and getAllOfficialAccountInfo, while 0 becomes "0" and
        // drops it from both.
        info.setStatus(String.valueOf(status));
        dao.insertOrReplace(info);
    }

    public boolean isExitsOfficialAccount(String userId, String officialAccountId){
        // True when getOfficialAccount finds a row, as judged by GeneralUtils.isNotNull.
        return GeneralUtils.isNotNull(getOfficialAccount(userId,officialAccountId))?true:false;

    }
}
