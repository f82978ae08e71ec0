/*
 * Backs the APM content URIs with the apm_info table in the database held by DatabaseHelperV7.
 * Query, insert and delete each open the writable database and act on apm_info whatever URI they
 * are given. On failure they print the error and return null, null or 0 instead of throwing.
 * Update changes nothing and returns 0.
 */
package com.zaltatro.common.apm.auto;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.zaltatro.common.database.BaseDatabaseProvider;
import com.zaltatro.framework.database.DatabaseHelperV7;

public class ApmProvider extends BaseDatabaseProvider {

    /**
     * Used only by getType, to tell the table URI from a single-row URI.
     */
    private static final UriMatcher uriMatcher;
    /**
     * 里面持有了数据库
     */
    private DatabaseHelperV7 dbHelper;
    /**
     * 表名
     */
    String tableName = "apm_info";

    static {
        // Match codes 0 and 1 are only read by getType: 0 is the table URI, 1 is a single row by
        // numeric id.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.zaltatro.viper.provider", "fxmessage", 0);
        uriMatcher.addURI("com.zaltatro.viper.provider", "fxmessage/#", 1);
    }

    @Override
    public boolean onCreate(Context context) {
        dbHelper = DatabaseHelperV7.getHelper(context);
        // Returning false when no helper is obtained reports that the provider could not start.
        return dbHelper != null;
    }

    @Override
    public SQLiteOpenHelper getHelper() {
        return dbHelper;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // If the database is not open, c stays null, so callers get null instead of a cursor.
            if (db.isOpen())
                c = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);


        } catch (Exception e) {
            e.printStackTrace();
        }

        return c;
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 0:
                return "vnd.android.cursor.dir/apm_info";
            case 1:
                return "vnd.android.cursor.item/apm_info";
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri uri2 = null;
        // db.insert returns -1 on failure, so only a positive row id produces a URI. That URI is
        // queryUri with the id appended.
        long id = 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db.isOpen())
                id = db.insert(tableName, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (id > 0) {
            uri2 = ContentUris.withAppendedId(ApmTable.queryUri, id);
        }
        return uri2;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db.isOpen())
                count = db.delete(tableName, selection,
                        selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
