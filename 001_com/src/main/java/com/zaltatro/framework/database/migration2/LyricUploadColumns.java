/*
 * Adds five lyric columns to the lyric list table, each only if missing: upload status, song name,
 * artist name, display name and duration. It then sets every row's upload status to 1.
 */
package com.zaltatro.framework.database.migration2;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zaltatro.framework.database.migration.SqlSchemaUtils;

/**
 *  本地歌词新增上传状态及其他
 */

public class LyricUploadColumns extends BaseMigration {

    public LyricUploadColumns(int targetVersion) {
        super("67236a17-c51e-11e7-9178-60030891d77e", targetVersion);
    }

    @Override
    public void migrate(Context context, SQLiteDatabase db) {
        if (!SqlSchemaUtils.columnExists(db,"lyriclist","lyric_upload_status")) {
            // Each column is checked separately, so a database that already holds some of them
            // gets just the rest.
            db.execSQL("ALTER TABLE lyriclist ADD COLUMN lyric_upload_status INTEGER");
        }

        if (!SqlSchemaUtils.columnExists(db,"lyriclist","lyric_song_name")) {
            db.execSQL("ALTER TABLE lyriclist ADD COLUMN lyric_song_name TEXT");
        }

        if (!SqlSchemaUtils.columnExists(db,"lyriclist","lyric_artist_name")) {
            db.execSQL("ALTER TABLE lyriclist ADD COLUMN lyric_artist_name TEXT");
        }

        if (!SqlSchemaUtils.columnExists(db,"lyriclist","lyric_song_display_name")) {
            db.execSQL("ALTER TABLE lyriclist ADD COLUMN lyric_song_display_name TEXT");
        }

        if (!SqlSchemaUtils.columnExists(db,"lyriclist","lyric_song_duration")) {
            // LONG is not a type name SQLite recognizes, so the column takes NUMERIC affinity;
            // whole-number durations are still stored as integers.
            db.execSQL("ALTER TABLE lyriclist ADD COLUMN lyric_song_duration LONG");
        }

        // 将数据库里所有歌词的上传状态统一设置为 1
        try {
            ContentValues values1 = new ContentValues();
            values1.put("lyric_upload_status", Integer.valueOf(1));
            // This update runs on every call, not only when the column was just added, so a rerun
            // also resets rows whose status changed after the first run. A failure is printed and
            // migrate returns normally.
            db.update("lyriclist", values1, null, null);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}
