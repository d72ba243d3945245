/*
 * Reads and writes one Settings row per user. addOrUpdate and lastUpdateTimsstamp look the row up
 * by primary key with load, while getUserSetting queries the UserId column.
 */
package com.zennoza.tm.tminner.greendao.dbImpl;

import com.zennoza.tm.tminner.greendao.dbInf.ISettingService;
import com.zennoza.tm.tminner.utility.ReflectionUtil;

import greendao.gen.DaoSession;
import greendao.gen.Settings;
import greendao.gen.SettingsDao;

/**
 * 设置
 */
public class SettingsService implements ISettingService {
    private SettingsDao dao = null;

    public SettingsService(DaoSession session) throws Exception {
        if(session == null)
            throw new Exception("can't open greendao with null session");
        dao = session.getSettingsDao();

    }

    @Override
    public Settings addOrUpdate(String uid, Settings settings) {
        // load goes by primary key, so uid must be the row's key value; a found row gets the
        // incoming values copied onto it before saving.
        Settings t = dao.load(uid);
        if(t != null){
            ReflectionUtil.copyProperties(settings, t);
            settings = t;
        }
        dao.insertOrReplace(settings);
        return settings;
    }

    @Override
    public Settings getUserSetting(String userId) {
        return dao.queryBuilder().where(SettingsDao.Properties.UserId.eq(userId)).unique();
    }

    @Override
    public long lastUpdateTimsstamp(String userId) {
        Settings setting = dao.load(userId);
        // A user with no stored row yields 0.
        return setting==null?0:setting.getTimestamp();
    }


}
