/*
 * Upgrades a second greenDAO database whose only versioned step, reaching version 2, swaps the
 * message-table indexes. It first delegates to the parent onUpgrade, then walks each version after
 * oldVersion up to newVersion and runs the matching step.
 */
package com.zennoza.tm.tminner.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import greendao.gen.DaoMaster;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;

public class MicSdkOpenHelper extends DaoMaster.OpenHelper {

    public MicSdkOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
        for(int i=oldVersion+1;i<=newVersion;i++) {
            switch (i) {
                case 2:
                    // Runs once for any upgrade from version 1 to 2 or higher; other versions have
                    // no case and fall through the switch.
                    ReCreateIndex(new StandardDatabase(db));
                    break;
            }
        }
    }

    /**
     * Performs the same index swap as the private method of the same name in GDOpenHelper; the
     * single try means a failure on one table skips the remaining statements.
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

}
