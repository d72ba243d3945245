/*
 * For each DAO class, migrate reads the table name from a greenDAO DaoConfig, creates the table if
 * it is absent, and otherwise rebuilds it through a temporary copy, calling the DAO's static
 * createTable by reflection. Column names come from an empty SELECT on each table, and only names
 * present in both tables are copied. Tables are handled one after another in the order given, with
 * no transaction around them.
 */
package com.zennoza.tm.tminner.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.internal.DaoConfig;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 数据库升级: 表结构变化时保留旧数据.
 * 每张表先改名为临时表, 按新结构重建, 再把两边都有的列复制回来, 最后删除临时表.
 */
public class MigrationHelperUtils {
    /**
     * Public and mutable; when true, printLog writes each rename and restore step to Logcat.
     */
    public static boolean DEBUG = false;
    private static final String TAG = "MigrationHelper";
    private static final String SQLITE_MASTER = "sqlite_master";
    private static final String SQLITE_TEMP_MASTER = "sqlite_temp_master";

    @SafeVarargs
    public static void migrate(SQLiteDatabase db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        Database database = new StandardDatabase(db);
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            DaoConfig daoConfig = new DaoConfig(database, daoClass);
            String tableName = daoConfig.tablename;
            // A table that does not exist yet is simply created, with nothing to copy.
            if (!isTableExists(database, tableName)) {
                createTable(database, daoClass);
                continue;
            }
            String tempTableName = tableName + "_TEMP";
            // Drops any leftover table of the temp name so the rename does not fail on a name
            // already taken.
            database.execSQL("DROP TABLE IF EXISTS " + tempTableName + ";");
            database.execSQL("ALTER TABLE " + tableName + " RENAME TO " + tempTableName + ";");
            printLog("rename " + tableName + " to " + tempTableName);
            // createTable runs with ifNotExists true; the old table was just renamed away, so a
            // fresh table with the new schema is made.
            createTable(database, daoClass);

            List<String> oldColumns = getColumns(database, tempTableName);
            List<String> copyColumns = new ArrayList<String>();
            // Iterates the new table's columns, so dropped columns are left behind and added
            // columns are not copied. Example: old (_id, NAME, AGE) and new (_id, NAME, EMAIL)
            // copy only `_id` and `NAME`.
            for (String column : getColumns(database, tableName)) {
                if (oldColumns.contains(column)) {
                    // Backticks quote names that clash with SQL keywords.
                    copyColumns.add("`" + column + "`");
                }
            }
            // With no shared columns the INSERT is skipped, and the old rows are lost when the
            // temp table is dropped.
            if (copyColumns.size() > 0) {
                String columns = TextUtils.join(",", copyColumns);
                // The same column list on both sides keeps source and target in step; new columns
                // left out of the copy must be nullable or have a default for this INSERT to
                // succeed.
                database.execSQL("INSERT INTO " + tableName + " (" + columns + ") SELECT " + columns + " FROM " + tempTableName + ";");
                printLog("restore " + tableName + " columns " + columns);
            }
            database.execSQL("DROP TABLE " + tempTableName + ";");
        }
    }

    private static void createTable(Database database, Class<? extends AbstractDao<?, ?>> daoClass) {
        try {
            // Looks up the static createTable that greenDAO generates on each DAO; invoke gets
            // null as its target because the method is static.
            Method method = daoClass.getDeclaredMethod("createTable", Database.class, boolean.class);
            method.invoke(null, database, true);
        } catch (Exception e) {
            // Any reflection failure, including an exception thrown inside createTable, surfaces
            // as IllegalStateException and stops the migration of the remaining tables.
            throw new IllegalStateException("create table failed: " + daoClass.getSimpleName(), e);
        }
    }

    private static boolean isTableExists(Database database, String tableName) {
        // Checks the permanent schema first, then the temporary one, so temp tables count as
        // existing too.
        for (String master : new String[]{SQLITE_MASTER, SQLITE_TEMP_MASTER}) {
            Cursor cursor = null;
            try {
                cursor = database.rawQuery("SELECT COUNT(*) FROM " + master + " WHERE type = ? AND name = ?", new String[]{"table", tableName});
                if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                    return true;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return false;
    }

    private static List<String> getColumns(Database database, String tableName) {
        Cursor cursor = null;
        try {
            // LIMIT 0 fetches no rows, but the cursor still carries the column names.
            cursor = database.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            return new ArrayList<String>(Arrays.asList(cursor.getColumnNames()));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static void printLog(String info) {
        if (DEBUG) {
            Log.d(TAG, info);
        }
    }
}
