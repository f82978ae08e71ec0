/*
 * Creates and opens the SQLite database that holds collected events. It has two tables:
 * data_collect_info, with serialised event rows and their type, time, app version, page path and
 * pairing JSON, and data_collect_info_track, with four path columns. getHelper hands out one
 * shared helper, and both database getters fall back to opening the file by path when the normal
 * open throws. onUpgrade brings schema versions 1 to 3 up to the current version, 4, and checks
 * for each column before adding it, so a repeated step changes nothing.
 */
package com.zaltatro.common.datacollect.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.database.migration.SqlSchemaUtils;

public class DataCollectorDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Created on the first getHelper call and kept for the life of the process.
     */
    private static DataCollectorDatabaseHelper mFxDatabaseHelper;
    public final static String DATABASE_NAME = "datacollectinfo.db";
    private static final int DATABASE_VERSION = 4;

    private DataCollectorDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so that only one helper is ever built; the context passed on any later call is
     * ignored.
     */
    public static synchronized DataCollectorDatabaseHelper getHelper(Context context) {

        if (mFxDatabaseHelper == null) {
            mFxDatabaseHelper = new DataCollectorDatabaseHelper(context);
        }
        return mFxDatabaseHelper;

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // UNIQUE on _id with ON CONFLICT REPLACE means that inserting a row with an _id that
        // already exists replaces the old row.
        db.execSQL("CREATE TABLE IF NOT EXISTS data_collect_info ("
                +"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "data BLOB ," + "pair_bean TEXT ,"+"page_path TEXT ,"+ "time BIGINT ," + "first_post_time BIGINT "
                + ",app_version INTEGER ," + "lastsent_begin_id INTEGER ," + "type TEXT "
                + ",UNIQUE (_id) ON CONFLICT REPLACE );");
        db.execSQL("CREATE TABLE IF NOT EXISTS data_collect_info_track ("
                +"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "path TEXT ,"
                + "parent_path TEXT ,"
                + "origin_path TEXT ,"
                + "origin_parent_path TEXT "
                + ",UNIQUE (_id) ON CONFLICT REPLACE );");
    }

    /**
     * 打开失败时直接按文件路径打开数据库（16: NO_LOCALIZED_COLLATORS）
     */
    @Override
    public SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase database;
        try {
            database = super.getWritableDatabase();
        } catch (Exception e) {
            // Opening by path skips the helper's onCreate and onUpgrade; if this open also fails,
            // the exception reaches the caller.
            database = SQLiteDatabase.openDatabase(KGCommonApplication.getContext().getDatabasePath(DATABASE_NAME).getPath(), null, 16);
        }
        return database;
    }

    /**
     * 打开失败时直接按文件路径以只读方式打开数据库（17: NO_LOCALIZED_COLLATORS | OPEN_READONLY）
     */
    @Override
    public SQLiteDatabase getReadableDatabase() {
        SQLiteDatabase database;
        try {
            database = super.getReadableDatabase();
        } catch (Exception e) {
            // Like the writable fallback, this skips onCreate and onUpgrade and lets a second
            // failure propagate.
            database = SQLiteDatabase.openDatabase(KGCommonApplication.getContext().getDatabasePath(DATABASE_NAME).getPath(), null, 17);
        }
        return database;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // The cases fall through on purpose: from version 1 all three steps run, from 2 the last
        // two, and from 3 only the app_version column and the track table. Any other old version
        // changes nothing.
        switch (oldVersion) {
            case 1:
                updateCollectInfoTable(db);
            case 2:
                addPagePathColumn(db);
            case 3:
                addAppVersionColumn(db);
                db.execSQL("CREATE TABLE IF NOT EXISTS data_collect_info_track ("
                        +"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "path TEXT ,"
                        + "parent_path TEXT ,"
                        + "origin_path TEXT ,"
                        + "origin_parent_path TEXT "
                        + ",UNIQUE (_id) ON CONFLICT REPLACE );");

        }

    }

    public void updateCollectInfoTable(SQLiteDatabase db) {
        // 判断first_post_time是否已经存在
        if (!SqlSchemaUtils.columnExists(db, "data_collect_info", "first_post_time")) {
            db.execSQL("ALTER TABLE data_collect_info ADD COLUMN first_post_time BIGINT ");
        }

        // 判断lastsent_begin_id是否已经存在
        if (!SqlSchemaUtils.columnExists(db, "data_collect_info", "lastsent_begin_id")) {
            db.execSQL("ALTER TABLE data_collect_info ADD COLUMN lastsent_begin_id INTEGER ");
        }

    }

    public void addPagePathColumn(SQLiteDatabase db) {
        if (!SqlSchemaUtils.columnExists(db, "data_collect_info", "page_path")) {
            db.execSQL("ALTER TABLE data_collect_info ADD COLUMN page_path TEXT ");
        }

    }

    /**
     * A failure here is printed and swallowed, so the upgrade still goes on to create the track
     * table.
     */
    public void addAppVersionColumn(SQLiteDatabase db) {
        try {
            if (!SqlSchemaUtils.columnExists(db, "data_collect_info", "app_version")) {
                db.execSQL("ALTER TABLE data_collect_info ADD COLUMN app_version TEXT ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Overriding replaces SQLiteOpenHelper's default, which throws on downgrade. Only a
        // downgrade to version 1 from a higher version recreates data_collect_info if it is
        // missing; every other downgrade leaves the schema as it is.
        if (oldVersion > 1 && newVersion == 1) {
            db.execSQL("CREATE TABLE IF NOT EXISTS data_collect_info ("
                    +"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "data BLOB ," + "pair_bean TEXT ,"+"page_path TEXT "+ ",time BIGINT ," + "first_post_time BIGINT "
                    + ",app_version INTEGER ," + "lastsent_begin_id INTEGER ," + "type TEXT "
                    + ",UNIQUE (_id) ON CONFLICT REPLACE );");
        }
    }

}
