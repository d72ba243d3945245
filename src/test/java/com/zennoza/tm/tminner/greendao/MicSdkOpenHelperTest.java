/*
 * Opens a new database through MicSdkOpenHelper and checks that the generated schema is created at
 * DaoMaster's schema version, and that the group-message table accepts two rows that share user,
 * group and server message id.
 */
package com.zennoza.tm.tminner.greendao;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import greendao.gen.DaoMaster;
import greendao.gen.DaoSession;
import greendao.gen.GroupMessageDB;

@RunWith(RobolectricTestRunner.class)
public class MicSdkOpenHelperTest {

    /**
     * A fresh install creates every table of the generated schema; group messages, keyed by _id,
     * take two rows that differ only in their row id.
     */
    @Test
    public void freshInstallCreatesTheSchema() {
        MicSdkOpenHelper helper = new MicSdkOpenHelper(RuntimeEnvironment.getApplication(), "mic_test.db", null);
        DaoSession session = new DaoMaster(helper.getWritableDatabase()).newSession();

        // The same svrMsgId s1 twice, differing only in timestamp; both inserts succeed, so
        // svrMsgId alone is not a unique key.
        session.getGroupMessageDBDao().insert(groupMessage("s1", 10L));
        session.getGroupMessageDBDao().insert(groupMessage("s1", 20L));

        assertEquals(2, session.getGroupMessageDBDao().count());
        // The version stored on the new file equals the generated schema's version.
        assertEquals(DaoMaster.SCHEMA_VERSION, helper.getWritableDatabase().getVersion());
        helper.close();
    }

    private static GroupMessageDB groupMessage(String svrMsgId, long timestamp) {
        GroupMessageDB m = new GroupMessageDB();
        m.setUserId("u1");
        m.setGroupUserId("u2");
        m.setGroupId("g1");
        m.setSvrMsgId(svrMsgId);
        m.setTimestamp(timestamp);
        m.setMsg("hi");
        return m;
    }
}
