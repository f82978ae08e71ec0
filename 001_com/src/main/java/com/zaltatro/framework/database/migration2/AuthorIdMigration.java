/*
 * Brings the database up to the author-id schema. It creates the authorid and author_info tables
 * if they are absent, then adds five columns to the full-screen avatar table. Each column is added
 * only when a column check reports it missing, so running migrate again on an upgraded database
 * changes nothing.
 */
package com.zaltatro.framework.database.migration2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zaltatro.framework.database.migration.SqlSchemaUtils;

public class AuthorIdMigration extends BaseMigration {

    public AuthorIdMigration(int version) {
        // The fixed id string and the caller's version go to BaseMigration, which returns them
        // through getId and getVersion.
        super("9dc5c2a4-349a-11e7-a24f-f48e38a6dce6", version);
    }

    @Override
    public void migrate(Context context, SQLiteDatabase db) {

        String sql = "CREATE TABLE IF NOT EXISTS authorid (" +
                     "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                     "fileName TEXT," +
                     "hash TEXT," +
                     "authorId INTEGER," +
                     "modified_time LONG," +
                     "mixsongid LONG DEFAULT -1)";
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS author_info (" +
              "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
              "authorId INTEGER," +
              "author_name TEXT)";
        db.execSQL(sql);

        // Runs after the two creates. This class never creates the avatar table, so that table
        // must already exist or the ALTER statements fail.
        addAuthorColumns(db);
    }

    private void addAuthorColumns(SQLiteDatabase db) {
        // Old rows get 0 for author_id from its DEFAULT; the other four columns have no default
        // and read as NULL on rows that predate them.
        if(!SqlSchemaUtils.columnExists(db, "kugou_full_screen_avatar", "author_id"))
            db.execSQL("ALTER TABLE kugou_full_screen_avatar ADD COLUMN author_id INTEGER DEFAULT 0");

        if(!SqlSchemaUtils.columnExists(db, "kugou_full_screen_avatar", "last_download_time"))
            db.execSQL("ALTER TABLE kugou_full_screen_avatar ADD COLUMN last_download_time INTEGER");

        if(!SqlSchemaUtils.columnExists(db, "kugou_full_screen_avatar", "small_avatar_lastDown"))
            db.execSQL("ALTER TABLE kugou_full_screen_avatar ADD COLUMN small_avatar_lastDown INTEGER");

        if(!SqlSchemaUtils.columnExists(db, "kugou_full_screen_avatar", "small_avatar_url"))
            db.execSQL("ALTER TABLE kugou_full_screen_avatar ADD COLUMN small_avatar_url TEXT");

        if(!SqlSchemaUtils.columnExists(db, "kugou_full_screen_avatar", "avatar_down_num"))
            db.execSQL("ALTER TABLE kugou_full_screen_avatar ADD COLUMN avatar_down_num INTEGER");
    }
}
