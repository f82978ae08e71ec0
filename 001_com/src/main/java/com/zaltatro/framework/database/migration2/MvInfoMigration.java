/*
 * Creates the mvinfo table, looked up by a case-insensitive unique hash and holding a hash and
 * size pair for each quality. It then adds a filetype column to downloadtask if that column is
 * missing.
 */
package com.zaltatro.framework.database.migration2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zaltatro.framework.database.migration.SqlSchemaUtils;

public class MvInfoMigration extends BaseMigration {

    public MvInfoMigration(int version) {
        super("5b77377a-349a-11e7-a24f-f48e38a6dce6", version);
    }

    @Override
    public void migrate(Context context, SQLiteDatabase db) {
        // hash is UNIQUE with NOCASE, so two rows whose hashes differ only in letter case
        // conflict. NULL hashes do not conflict, because SQLite allows many NULLs in a unique
        // column.
        String sql = "CREATE TABLE IF NOT EXISTS mvinfo (" +
                     "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                     "videoid INTEGER," +
                     "hash TEXT COLLATE NOCASE UNIQUE," +
                     "lehash TEXT COLLATE NOCASE," +
                     "lesize INTEGER," +
                     "sdhash TEXT COLLATE NOCASE," +
                     "sdsize INTEGER," +
                     "hdhash TEXT COLLATE NOCASE," +
                     "hdsize INTEGER," +
                     "sqhash TEXT COLLATE NOCASE," +
                     "sqsize INTEGER," +
                     "rqhash TEXT COLLATE NOCASE," +
                     "rqsize INTEGER," +
                     "filename TEXT," +
                     "singer TEXT," +
                     "mvinfo TEXT," +
                     "user_id TEXT," +
                     "img_url TEXT COLLATE NOCASE," +
                     "video_type INTEGER," +
                     "add_date INTEGER," +
                     "modified_date INTEGER" +
                     ");";

        db.execSQL(sql);
        addFileTypeColumn(db);
    }

    private void addFileTypeColumn(SQLiteDatabase db) {
        // ALTER accepts NOT NULL here only because a non-null DEFAULT is given; existing download
        // tasks get filetype 0.
        if(!SqlSchemaUtils.columnExists(db, "downloadtask", "filetype"))
            db.execSQL("ALTER TABLE downloadtask ADD COLUMN filetype INTEGER NOT NULL DEFAULT 0 ");
    }
}
