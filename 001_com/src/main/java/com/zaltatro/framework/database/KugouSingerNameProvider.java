/*
 * Serves the singer_name table of kugou_singer.db through one content URI, singer_names under the
 * com.zaltatro.viper.provider authority, which the UriMatcher maps to code 1. Every query, insert,
 * delete and update first matches the URI and throws IllegalArgumentException for anything else.
 * Reads get a notification URI and writes call notifyChange, so observers of the URI see changes.
 * The inner DatabaseHelper, created in onCreate, owns the schema, and getHelper exposes it.
 */
package com.zaltatro.framework.database;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.singername.SingerNameColumns;

public class KugouSingerNameProvider extends KugouMusicProvider {
    /**
     * match returns -1 for any URI without a registered pattern, and each method treats every code
     * but 1 as unknown.
     */
    public static final UriMatcher singerUriMatcher = new UriMatcher(-1);
    private static String dbName = "kugou_singer.db";
    private static int dbVersion = 1;
    protected DatabaseHelper singerDbHelper;
    private Context appContext;

    static {
        singerUriMatcher.addURI("com.zaltatro.viper.provider", "singer_names", 1);
    }

    @Override // com.zaltatro.framework.database.KugouMusicProvider
    public String getType(Uri uri) {
        if (singerUriMatcher.match(uri) == 1) {
            return "vnd.android.cursor.dir/kugou_singer.singer_name";
        }
        throw new IllegalArgumentException("getType() Unknown Uri: " + uri);
    }

    @Override // com.zaltatro.framework.database.KugouMusicProvider
    public boolean onCreate(Context context) {
        // appContext must be set before the helper is built, because getAppContext reads it; the
        // null check is always true right after the constructor.
        this.appContext = context;
        DatabaseHelper databaseHelper = new DatabaseHelper(getAppContext());
        this.singerDbHelper = databaseHelper;
        return databaseHelper != null;
    }

    @Override // com.zaltatro.framework.database.KugouMusicProvider
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = singerUriMatcher.match(uri);
        if (match == 1) {
            // With no sort order rows come back by _id ascending.
            String orderBy = TextUtils.isEmpty(sortOrder) ? "_id" : sortOrder;
            Cursor cursor = this.singerDbHelper.getReadableDatabase().query("singer_name", projection, selection, selectionArgs, null, null, orderBy);
            cursor.setNotificationUri(getAppContext().getContentResolver(), uri);
            return cursor;
        }
        throw new IllegalArgumentException("Unknown Uri: " + uri + " matcher" + match);
    }

    @Override // com.zaltatro.framework.database.KugouMusicProvider
    public Uri insert(Uri uri, ContentValues contentValues) {
        int match = singerUriMatcher.match(uri);
        if (match == 1) {
            // Works on a copy so the caller's values are left alone; null becomes an empty row.
            ContentValues rowValues = contentValues != null ? new ContentValues(contentValues) : new ContentValues();
            System.currentTimeMillis();
            SQLiteDatabase writableDatabase = this.singerDbHelper.getWritableDatabase();
            if (match == 1) {
                long rowId = writableDatabase.insert("singer_name", null, rowValues);
                // SQLiteDatabase.insert returns -1 on failure, such as a second row with the same
                // name under the UNIQUE constraint, so only a positive id counts as success and
                // yields the row URI built from SingerNameColumns.contentUri.
                if (rowId > 0L) {
                    Uri rowUri = ContentUris.withAppendedId(SingerNameColumns.contentUri, rowId);
                    getAppContext().getContentResolver().notifyChange(rowUri, null);
                    return rowUri;
                }
            }
            // Failed inserts throw only in debug builds; otherwise callers get Uri.EMPTY rather
            // than null.
            if (DebugLog.isDebug()) {
                throw new IllegalArgumentException("Failed to insert row into " + uri);
            }
            return Uri.EMPTY;
        }
        throw new IllegalArgumentException("Unknown Uri: " + uri + " Matcher : " + match);
    }

    @Override // com.zaltatro.framework.database.KugouMusicProvider
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = singerUriMatcher.match(uri);
        // The writable database is opened before the URI check, so an unknown URI still opens it
        // before throwing. A null selection deletes every row.
        SQLiteDatabase writableDatabase = this.singerDbHelper.getWritableDatabase();
        if (match == 1) {
            int deletedRows = writableDatabase.delete("singer_name", selection, selectionArgs);
            // Observers are notified even when no row was deleted.
            getAppContext().getContentResolver().notifyChange(uri, null);
            return deletedRows;
        }
        throw new IllegalArgumentException("Unknown Uri: " + uri + " Matcher : " + match);
    }

    @Override // com.zaltatro.framework.database.KugouMusicProvider
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        ContentValues rowValues;
        int updatedRows;
        SQLiteDatabase writableDatabase = this.singerDbHelper.getWritableDatabase();
        if (contentValues == null) {
            rowValues = new ContentValues();
        } else {
            rowValues = new ContentValues(contentValues);
        }
        int match = singerUriMatcher.match(uri);
        if (match == 1) {
            // SQLiteDatabase.update throws IllegalArgumentException for empty values, so a null
            // contentValues fails here rather than updating nothing.
            updatedRows = writableDatabase.update("singer_name", rowValues, selection, selectionArgs);
        } else {
            throw new IllegalArgumentException("Unknown Uri: " + uri);
        }
        // Notifies even when the update matched zero rows.
        getAppContext().getContentResolver().notifyChange(uri, null);
        return updatedRows;
    }

    /**
     * Non-static inner helper at version 1; the upgrade and downgrade hooks are empty, so a
     * version change would leave the schema as it is.
     */
    public class DatabaseHelper extends SQLiteOpenHelper {
        private Context context;

        public DatabaseHelper(Context context) {
            super(context, KugouSingerNameProvider.dbName, null, KugouSingerNameProvider.dbVersion);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("jdoe", "KugouSingerNameProvider");
            // name is NOT NULL UNIQUE, which is what makes duplicate or missing names fail in
            // insert and update.
            db.execSQL("CREATE TABLE IF NOT EXISTS singer_name (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT NOT NULL UNIQUE)");
        }

        @Override
        @SuppressLint({"Override"})
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private Context getAppContext() {
        return this.appContext;
    }

    @Override // com.zaltatro.framework.database.KugouMusicProvider
    public SQLiteOpenHelper getHelper() {
        return this.singerDbHelper;
    }
}
