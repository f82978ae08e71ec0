/*
 * Adds a singer_fans_num column to user_follow_singer, then eight text columns to playlistsong
 * through SqlSchemaUtils.addColumnIfMissing.
 */
package com.zaltatro.framework.database.migration2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zaltatro.framework.database.migration.SqlSchemaUtils;

public class SingerFansNumMigration extends BaseMigration {

    public SingerFansNumMigration(int version) {
        super("943ce810-349b-11e7-a24f-f48e38a6dce6", version);
    }

    @Override
    public void migrate(Context context, SQLiteDatabase db) {
        addSingerFansNumColumn(db);
        dropPlaylistPinyinColumns(db);
    }

    private void addSingerFansNumColumn(SQLiteDatabase db) {
        if (!SqlSchemaUtils.columnExists(db, "user_follow_singer", "singer_fans_num")) {
            // LONG is not an SQLite type keyword. By SQLite's affinity rules, a type name without
            // INT, CHAR, CLOB, TEXT, BLOB, REAL, FLOA or DOUB gets NUMERIC affinity. DEFAULT 0
            // gives existing rows 0.
            db.execSQL("ALTER TABLE user_follow_singer ADD COLUMN singer_fans_num LONG DEFAULT 0");
        }
    }

    private void dropPlaylistPinyinColumns(SQLiteDatabase db) {
        // Every one of these columns is added as text, whatever its name, and only if it is
        // missing.
        SqlSchemaUtils.addColumnIfMissing(db, "playlistsong", "singer_pinyin_name");
        SqlSchemaUtils.addColumnIfMissing(db, "playlistsong", "singer_pinyin_name_simple");
        SqlSchemaUtils.addColumnIfMissing(db, "playlistsong", "singer_digit_name");
        SqlSchemaUtils.addColumnIfMissing(db, "playlistsong", "singer_digit_name_simple");
        SqlSchemaUtils.addColumnIfMissing(db, "playlistsong", "song_pinyin_name");
        SqlSchemaUtils.addColumnIfMissing(db, "playlistsong", "song_pinyin_name_simple");
        SqlSchemaUtils.addColumnIfMissing(db, "playlistsong", "song_digit_name");
        SqlSchemaUtils.addColumnIfMissing(db, "playlistsong", "song_digit_name_simple");
    }
}
