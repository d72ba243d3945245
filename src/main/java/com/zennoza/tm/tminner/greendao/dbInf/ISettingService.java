/*
 * Declares per-user storage for a greendao Settings record. Saving returns a Settings, a getter
 * reads it back, and a long update timestamp is available per user.
 */
package com.zennoza.tm.tminner.greendao.dbInf;

import greendao.gen.Settings;

public interface ISettingService {

    public Settings addOrUpdate(String userId, Settings userSettings);

    public Settings getUserSetting(String userId);

    public long lastUpdateTimsstamp(String userId);
}
