/*
 * Tests DBHelper against a real SQLite file under Robolectric. setUp prepares what DBHelper's open
 * path reads: the base library's application, an SDK config marked as the internal version, and
 * MTSDKCore's private appContext, set through reflection. tearDown drops DBHelper's cached
 * instance, so each getDefault after it opens the file again. One test saves rows through the
 * services and reads them back after a reopen; the other builds a version-19 file by hand and
 * checks what the upgrade on open leaves.
 */
package com.zennoza.tm.tminner.greendao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.prirator.android.lib.FTManager;
import com.zennoza.tm.tminner.SDKConfig;
import com.zennoza.tm.tminner.mtcore.MTSDKCore;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;

import org.greenrobot.greendao.database.StandardDatabase;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import greendao.gen.Conversation;
import greendao.gen.DaoMaster;
import greendao.gen.GroupMessageDB;
import greendao.gen.PersonMessage;
import greendao.gen.SettingsDao;
import greendao.gen.TopList;
import greendao.gen.TopListDao;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    /**
     * The Robolectric application; it gives both the core's context and the database path.
     */
    private Application context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // As TMApplication does before the core starts.
        FTManager.initApplication(context);
        // The internal version opens tminner.db through GDOpenHelper, with the context the core
        // keeps from startSDK.
        SDKConfig config = new SDKConfig();
        config.isInternalVersion = true;
        MTDtManager.getDefault().setSdkConfig(config);
        // The field is private, so setAccessible is needed before set, and startSDK is never
        // called in these tests.
        Field appContext = MTSDKCore.class.getDeclaredField("appContext");
        appContext.setAccessible(true);
        appContext.set(MTSDKCore.getDefault(), context);
    }

    @After
    public void tearDown() {
        // Without this the next getDefault would reuse the open instance and never run the open or
        // upgrade path on the file.
        DBHelper.getDefault().clearDatabaseInstance();
    }

    /**
     * On a fresh install the messages and the conversation saved through the services read back
     * after the database is opened again; a one-to-one conversation holds both directions.
     */
    @Test
    public void freshDatabaseKeepsWhatTheServicesSave() {
        DBHelper db = DBHelper.getDefault();
        // Two messages in opposite directions between me and friend, at 100 and 200.
        db.getPersonMessagService().addOrUpdate(personMessage("p1", "me", "friend", 100L, "hello"));
        db.getPersonMessagService().addOrUpdate(personMessage("p2", "friend", "me", 200L, "hi back"));
        db.getGroupMessageServic().addOrUpdate(groupMessage("g-msg", "group1", 150L));
        Conversation conversation = new Conversation();
        conversation.setUserId("me");
        conversation.setRecentId("friend");
        conversation.setRecentContactType(0);
        conversation.setTimestamp(200L);
        db.getConversationService().addOrUpdate(conversation);
        // The reads below go through a newly opened database, so they can only see what was
        // written to the file.
        db.clearDatabaseInstance();

        DBHelper reopened = DBHelper.getDefault();
        // Up to 20 messages before 300: both qualify and the newest comes first, 200 hi back, then
        // 100 hello.
        List<PersonMessage> chat = reopened.getPersonMessagService().getMessagesByTime("me", "friend", 300L, 20);
        assertEquals(2, chat.size());
        assertEquals("hi back", chat.get(0).getMsg());
        assertEquals("hello", chat.get(1).getMsg());
        // The group message is found by owner and server message id.
        assertEquals("group1", reopened.getGroupMessageServic().findMessage("me", "g-msg").getGroupId());
        List<Conversation> conversations = reopened.getConversationService().getAll("me");
        assertEquals(1, conversations.size());
        assertEquals("friend", conversations.get(0).getRecentId());
    }

    /**
     * A database left at schema version 19 goes through step 20: its rows stay, the migrated
     * settings table gains its new column and the top-list table exists.
     */
    @Test
    public void version19DatabaseUpgradesKeepingItsRows() {
        // The file sits where DBHelper opens tminner.db, so the next getDefault finds this
        // prepared database.
        File file = context.getDatabasePath("tminner.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        StandardDatabase database = new StandardDatabase(old);
        DaoMaster.createAllTables(database, false);
        // The current schema is created, then the top-list and settings tables are dropped and
        // settings is recreated by hand in its older column set.
        TopListDao.dropTable(database, false);
        SettingsDao.dropTable(database, false);
        old.execSQL("CREATE TABLE \"SETTINGS\" (\"USER_ID\" TEXT PRIMARY KEY NOT NULL ,"
                + "\"ALLOW_STRANGER_CHAT_TO_ME\" INTEGER,\"ALLOW_CHAT_RECORD_ON_SERVER\" INTEGER,"
                + "\"FRIEND_RULE\" INTEGER,\"GROUP_RULE\" INTEGER,\"CUSTOMER_SETTINGS\" TEXT,"
                + "\"TIMESTAMP\" INTEGER,\"ONLY_TEACHER_VIEW_TEL\" INTEGER,\"NO_DISTURB\" INTEGER,"
                + "\"RANGE\" TEXT);");
        // NO_DISTURB 1 and TIMESTAMP 42 are the values checked after the upgrade.
        old.execSQL("INSERT INTO SETTINGS (USER_ID, NO_DISTURB, TIMESTAMP) VALUES ('me', 1, 42)");
        new DaoMaster(database).newSession().getPersonMessageDao()
                .insert(personMessage("p1", "me", "friend", 100L, "hello"));
        // A stored version of 19 makes the next open run the upgrade from 19 toward the current
        // schema version.
        old.setVersion(19);
        // Closed so DBHelper opens the file itself.
        old.close();

        DBHelper db = DBHelper.getDefault();
        // The row written before the upgrade is still there, with NO_DISTURB read back as true.
        assertTrue(db.getSettingService().getUserSetting("me").getNoDisturb());
        assertEquals(42L, db.getSettingService().lastUpdateTimsstamp("me"));
        assertEquals("hello", db.getPersonMessagService().findMessage("me", "p1").getMsg());
        TopList top = new TopList();
        top.setUserId("me");
        top.setTargetId("friend");
        top.setStatus(1);
        // The top-list table was dropped above, so this write and read work only if the upgrade
        // created it again.
        db.getTopListService().updateTopList("me", top);
        assertEquals(1, db.getTopListService().getTopList("me").size());
    }

    /**
     * Every message belongs to me; the sender goes into friendUid and the receiver into toUserId,
     * so the two chat rows swap these fields and the me/friend query still returns both.
     */
    private static PersonMessage personMessage(String svrMsgId, String from, String to, long timestamp, String msg) {
        PersonMessage m = new PersonMessage();
        m.setUserId("me");
        m.setSvrMsgId(svrMsgId);
        m.setFriendUid(from);
        m.setToUserId(to);
        m.setTimestamp(timestamp);
        m.setMsgType(0);
        m.setMsg(msg);
        return m;
    }

    /**
     * A group message owned by me, sent in the group by friend, with a fixed text.
     */
    private static GroupMessageDB groupMessage(String svrMsgId, String groupId, long timestamp) {
        GroupMessageDB m = new GroupMessageDB();
        m.setUserId("me");
        m.setGroupUserId("friend");
        m.setGroupId(groupId);
        m.setSvrMsgId(svrMsgId);
        m.setTimestamp(timestamp);
        m.setMsg("to the group");
        return m;
    }
}
