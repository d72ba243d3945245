/*
 * Brings an existing greenDAO database schema up to the current version by replaying one numbered
 * step for each version between the old and new numbers. Each step creates new tables, migrates
 * existing ones through MigrationHelperUtils, rebuilds message indexes or rewrites column values.
 * The index, timestamp and send-status helpers are called from those steps and are public static,
 * taking any greenDAO Database. Each of these SQL helpers catches and prints its own exceptions,
 * so a failing statement ends that helper but not the upgrade.
 */
package com.zennoza.tm.tminner.greendao;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.zennoza.tm.tminner.util.MigrationHelperUtils;

import greendao.gen.AccountDao;
import greendao.gen.ChatDraftMsgDao;
import greendao.gen.ConversationPendingDao;
import greendao.gen.DaoMaster;
import greendao.gen.DeviceMessageDao;
import greendao.gen.FileInfoDao;
import greendao.gen.FriendDao;
import greendao.gen.GroupDao;
import greendao.gen.GroupFileInfoDao;
import greendao.gen.GroupUserDao;
import greendao.gen.LastGroupMessageDao;
import greendao.gen.LastPersonMessageDao;
import greendao.gen.OfficialAccountInfoDao;
import greendao.gen.OfficialAccountMsgDao;
import greendao.gen.OfficialAccountSubMenuDao;
import greendao.gen.OfficialMenuDao;
import greendao.gen.PersonalFileInfoDao;
import greendao.gen.ScheduleInfoDao;
import greendao.gen.ScheduleShowDateDao;
import greendao.gen.ScheduleUserInfoDao;
import greendao.gen.SettingsDao;
import greendao.gen.TopListDao;
import greendao.gen.UploadFileDao;
import greendao.gen.UserRelationShipDao;
import greendao.gen.VerificationDao;
import greendao.gen.ViewReplyDao;
import greendao.gen.WidgetStatusDao;
import greendao.util.AESUtils;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;

public class GDOpenHelper extends DaoMaster.OpenHelper {
    /**
     * Used only to read the login_infos SharedPreferences in the version 14/15 step; it holds the
     * context passed to the constructor.
     */
    private Context mContext;

    public GDOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
        this.mContext = context;
    }

    /**
     * Upgrade DB
     *
     * @param db DB
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Walks every version after oldVersion up to newVersion in ascending order, so a jump from
        // 13 to 16 runs steps 14, 15 and 16 in that sequence. Since oldVersion + 1 is at least 2,
        // no step 1 is ever reached, and the parent onUpgrade is not called.
        for (int i = oldVersion + 1; i <= newVersion; i++) {
            switch (i) {
                case 2: {
                    // createTable with false issues a plain CREATE TABLE without IF NOT EXISTS, so
                    // each step assumes its new tables are absent; an existing table makes the
                    // statement throw out of onUpgrade uncaught.
                    VerificationDao.createTable(new StandardDatabase(db), false);
                    break;
                }
                case 3: {
                    FileInfoDao.createTable(new StandardDatabase(db), false);
                    GroupFileInfoDao.createTable(new StandardDatabase(db), false);
                    break;
                }
                case 4: {
                    OfficialAccountInfoDao.createTable(new StandardDatabase(db), false);
                    OfficialAccountMsgDao.createTable(new StandardDatabase(db), false);
                    OfficialMenuDao.createTable(new StandardDatabase(db), false);
                    OfficialAccountSubMenuDao.createTable(new StandardDatabase(db), false);
                    break;
                }
                case 5: {
                    // The shared static DEBUG flag is switched on before each group of migrate
                    // calls and is never switched off in this class.
                    MigrationHelperUtils.DEBUG = true;
                    MigrationHelperUtils.migrate(db, GroupDao.class);
                    MigrationHelperUtils.migrate(db, GroupUserDao.class);
                    break;
                }
                case 6: {
                    ScheduleInfoDao.createTable(new StandardDatabase(db), false);
                    ScheduleUserInfoDao.createTable(new StandardDatabase(db), false);
                    ScheduleShowDateDao.createTable(new StandardDatabase(db), false);
                    break;
                }
                case 7: {
                    ChatDraftMsgDao.createTable(new StandardDatabase(db), false);
                    break;
                }
                case 8: {
                    DeviceMessageDao.createTable(new StandardDatabase(db), false);
                    UploadFileDao.createTable(new StandardDatabase(db), false);
                    break;
                }
                case 9: {
                    MigrationHelperUtils.DEBUG = true;
                    MigrationHelperUtils.migrate(db, FriendDao.class);
                    MigrationHelperUtils.migrate(db, AccountDao.class);
                    break;
                }
                case 10: {
                    LastPersonMessageDao.createTable(new StandardDatabase(db), false);
                    LastGroupMessageDao.createTable(new StandardDatabase(db), false);
                    WidgetStatusDao.createTable(new StandardDatabase(db), false);
                    break;
                }
                case 11: {
                    PersonalFileInfoDao.createTable(new StandardDatabase(db), false);
                    // Swaps the four SVR_MSG_ID indexes for the composite user/group and
                    // user/friend indexes; a failure there is printed and does not stop this step.
                    ReCreateIndex(new StandardDatabase(db));
                    break;
                }
                case 12: {
                    MigrationHelperUtils.DEBUG = true;
                    UserRelationShipDao.createTable(new StandardDatabase(db), false);
                    MigrationHelperUtils.migrate(db, FriendDao.class);
                    break;
                }
                case 13: {
                    MigrationHelperUtils.DEBUG = true;
                    MigrationHelperUtils.migrate(db, FriendDao.class);
                    break;
                }
                // Versions 14 and 15 share one body, so an upgrade that crosses both, for example
                // 13 to 15, runs it twice. The four migrations and the timestamp reset repeat,
                // while the password block only rewrites a value whose decrypt returns null.
                case 15:
                case  14:{
                    MigrationHelperUtils.DEBUG = true;
                    MigrationHelperUtils.migrate(db, FriendDao.class);
                    MigrationHelperUtils.migrate(db, AccountDao.class);
                    MigrationHelperUtils.migrate(db, GroupUserDao.class);
                    MigrationHelperUtils.migrate(db, GroupDao.class);
                    updateTimeStampForUser(new StandardDatabase(db));
                    SharedPreferences sp = mContext.getSharedPreferences("login_infos", Context.MODE_PRIVATE);
                    // Only acts when the key exists, so an install without a saved password is
                    // left untouched.
                    if (sp.contains("encrypt_password")) {
                        String encryptPwd = sp.getString("encrypt_password", "");
                        try {
                            // A stored value that does not decrypt is still plain text; encrypt it in place
                            String decrypt =  AESUtils.decrypt(encryptPwd,AESUtils.key_aes);
                            if (decrypt==null)
                            {
                                decrypt = AESUtils.encrypt(encryptPwd, AESUtils.key_aes);
                                // apply writes to disk asynchronously, but later reads through
                                // this SharedPreferences instance see the new value at once.
                                sp.edit().putString("encrypt_password", decrypt).apply();
                            }
                        }catch (Exception e){
                            // Any exception from decrypt or encrypt is printed, the stored
                            // preference keeps its old value and the upgrade carries on.
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                case 16: {

                    ConversationPendingDao.createTable(new StandardDatabase(db), false);
                    MigrationHelperUtils.DEBUG = true;
                    MigrationHelperUtils.migrate(db, SettingsDao.class);
                    break;
                }
                case 17: {
                    ViewReplyDao.createTable(new StandardDatabase(db),false);
                    break;
                }
                case 18: {
                    updateMessageSendStatus(new StandardDatabase(db));
                    break;
                }
                case 19:{
                    MigrationHelperUtils.DEBUG = true;
                    MigrationHelperUtils.migrate(db, OfficialAccountInfoDao.class);
                    break;
                }
                case 20:{
                    TopListDao.createTable(new StandardDatabase(db),false);
                    MigrationHelperUtils.DEBUG = true;
                    MigrationHelperUtils.migrate(db, SettingsDao.class);
                    break;
                }
                // Version numbers with no step, such as anything above 20, pass through without
                // changes.
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Drops four indexes by name and creates four composite indexes on the group and person
     * message tables. IF EXISTS and IF NOT EXISTS let it run again without error, but all eight
     * statements share one try, so the first failing one, for instance on a table that does not
     * exist, skips the rest and is only printed.
     */
    private void ReCreateIndex(Database database) {

        try {
            database.execSQL(String.format("DROP INDEX IF EXISTS '%s'", "IDX_LAST_PERSON_MESSAGE_USER_ID_SVR_MSG_ID"));
            database.execSQL(String.format("DROP INDEX IF EXISTS '%s'", "IDX_PERSON_MESSAGE_USER_ID_SVR_MSG_ID"));
            database.execSQL(String.format("DROP INDEX IF EXISTS '%s'", "IDX_GROUP_MESSAGE_DB_USER_ID_SVR_MSG_ID"));
            database.execSQL(String.format("DROP INDEX IF EXISTS '%s'", "IDX_LAST_GROUP_MESSAGE_USER_ID_SVR_MSG_ID"));

            // group message
            database.execSQL("CREATE INDEX IF NOT EXISTS IDX_GROUP_MESSAGE_DB_USER_ID_GROUP_ID ON " +
                    "GROUP_MESSAGE_DB" + " (\"USER_ID\",\"GROUP_ID\");");

            database.execSQL("CREATE INDEX IF NOT EXISTS IDX_LAST_GROUP_MESSAGE_USER_ID_GROUP_ID ON " +
                    "LAST_GROUP_MESSAGE" + " (\"USER_ID\",\"GROUP_ID\");");

            // person message
            database.execSQL("CREATE INDEX IF NOT EXISTS IDX_PERSON_MESSAGE_UFT ON " +
                    "PERSON_MESSAGE" + " (\"USER_ID\",\"FRIEND_UID\",\"TO_USER_ID\");");

            database.execSQL("CREATE INDEX IF NOT EXISTS IDX_LAST_PERSON_MESSAGE_UFT ON " +
                    "LAST_PERSON_MESSAGE" + " (\"USER_ID\",\"FRIEND_UID\",\"TO_USER_ID\");");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Creates the same four composite indexes as ReCreateIndex without dropping anything; IF NOT
     * EXISTS makes a second call a no-op, and a failing statement stops the remaining ones.
     */
    public static void createIndex(Database database) {

        try {
            // group message
            database.execSQL("CREATE INDEX IF NOT EXISTS IDX_GROUP_MESSAGE_DB_USER_ID_GROUP_ID ON " +
                    "GROUP_MESSAGE_DB" + " (\"USER_ID\",\"GROUP_ID\");");

            database.execSQL("CREATE INDEX IF NOT EXISTS IDX_LAST_GROUP_MESSAGE_USER_ID_GROUP_ID ON " +
                    "LAST_GROUP_MESSAGE" + " (\"USER_ID\",\"GROUP_ID\");");

            // person message
            database.execSQL("CREATE INDEX IF NOT EXISTS IDX_PERSON_MESSAGE_UFT ON " +
                    "PERSON_MESSAGE" + " (\"USER_ID\",\"FRIEND_UID\",\"TO_USER_ID\");");

            database.execSQL("CREATE INDEX IF NOT EXISTS IDX_LAST_PERSON_MESSAGE_UFT ON " +
                    "LAST_PERSON_MESSAGE" + " (\"USER_ID\",\"FRIEND_UID\",\"TO_USER_ID\");");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Drops only the four indexes that ReCreateIndex removes and leaves the composite ones in
     * place; absent indexes are skipped by IF EXISTS.
     */
    public static void deleteIndex(Database database) {

        try {
            database.execSQL(String.format("DROP INDEX IF EXISTS '%s'", "IDX_LAST_PERSON_MESSAGE_USER_ID_SVR_MSG_ID"));
            database.execSQL(String.format("DROP INDEX IF EXISTS '%s'", "IDX_PERSON_MESSAGE_USER_ID_SVR_MSG_ID"));
            database.execSQL(String.format("DROP INDEX IF EXISTS '%s'", "IDX_GROUP_MESSAGE_DB_USER_ID_SVR_MSG_ID"));
            database.execSQL(String.format("DROP INDEX IF EXISTS '%s'", "IDX_LAST_GROUP_MESSAGE_USER_ID_SVR_MSG_ID"));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sets TIMESTAMP to the text '0' on LAST_TIMESTAMP rows whose TYPE is '10004' or '10005';
     * other rows keep their value, and a missing table is printed rather than thrown.
     */
    public static void updateTimeStampForUser(Database db){
        try {
            db.execSQL("update LAST_TIMESTAMP set TIMESTAMP = '0' where TYPE ='10004' or TYPE ='10005'");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Marks every row of five message tables with SEND_STATUS 1 regardless of its current value.
     * The statements run in order inside one try, so if one table is missing, the tables after it
     * are left unchanged.
     */
    public static void updateMessageSendStatus(Database db){

        try {
            db.execSQL("update DEVICE_MESSAGE set SEND_STATUS = 1");
            db.execSQL("update GROUP_MESSAGE_DB set SEND_STATUS = 1");
            db.execSQL("update LAST_GROUP_MESSAGE set SEND_STATUS = 1");
            db.execSQL("update PERSON_MESSAGE set SEND_STATUS = 1");
            db.execSQL("update LAST_PERSON_MESSAGE set SEND_STATUS = 1");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
