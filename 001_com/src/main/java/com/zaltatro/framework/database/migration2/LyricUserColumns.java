/*
 * Adds lyric_user_id and lyric_user_nick_name to the lyric list table, each only when missing, so
 * a rerun can add either one on its own.
 */
package com.zaltatro.framework.database.migration2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zaltatro.framework.database.migration.SqlSchemaUtils;

// 本地歌词信息新增上传歌词者id和nickname字段
public class LyricUserColumns extends BaseMigration{

    public LyricUserColumns(int targetVersion) {
        super("d9e9c05e-6c6d-11e7-9946-f48e38a6dce6", targetVersion);
    }

    @Override
    public void migrate(Context context, SQLiteDatabase db) {
        if (!SqlSchemaUtils.columnExists(db,"lyriclist","lyric_user_id")) {
            // LONG gets NUMERIC affinity under SQLite's rules, and with no default, existing rows
            // hold NULL.
            db.execSQL("ALTER TABLE lyriclist ADD COLUMN lyric_user_id LONG");
        }

        if (!SqlSchemaUtils.columnExists(db,"lyriclist","lyric_user_nick_name")) {
            db.execSQL("ALTER TABLE lyriclist ADD COLUMN lyric_user_nick_name TEXT");
        }
    }
}
