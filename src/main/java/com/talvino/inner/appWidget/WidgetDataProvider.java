/*
 * A content provider whose query only opens a private database named tminner.db, creating it if
 * needed, then closes it and returns no cursor; insert, update, delete and getType do nothing.
 */
package com.talvino.inner.appWidget;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.prirator.android.lib.capability.log.L;

public class WidgetDataProvider extends ContentProvider {

    private final String DB_NAME = "tminner.db";
    private final String WIDGET_TABLE_NAME = "WIDGET_STATUS";

    private final L logger = new L(this.getClass().getSimpleName());
    public WidgetDataProvider() {
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {

        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        return null;
    }

    @Override
    public boolean onCreate() {
        logger.info("provider onCreate 当前进程:"+ Thread.currentThread().getName());
        // Returning false reports that the provider did not load successfully.
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        // The handle is closed at once; the call only ensures the database file exists.
        getContext().openOrCreateDatabase(DB_NAME,Context.MODE_PRIVATE,null).close();
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }
}
