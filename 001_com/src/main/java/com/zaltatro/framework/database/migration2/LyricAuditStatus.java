/*
 * Adds lyric_audit_status to the lyric list table if it is missing, then sets it from lyric_id on
 * every run: 4 for positive ids and 1 for id 0.
 */
package com.zaltatro.framework.database.migration2;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zaltatro.framework.database.migration.SqlSchemaUtils;

/**
 * 本地歌词新增歌词审核状态
 */

public class LyricAuditStatus extends BaseMigration {

    public LyricAuditStatus(int targetVersion) {
        super("e30b6beb-a5a7-11e7-b202-60030891d77e", targetVersion);
    }

    @Override
    public void migrate(Context context, SQLiteDatabase db) {
        if (!SqlSchemaUtils.columnExists(db,"lyriclist","lyric_audit_status")) {
            db.execSQL("ALTER TABLE lyriclist ADD COLUMN lyric_audit_status INTEGER");
        }

        // These updates sit outside the column check, so each run overwrites the audit status on
        // matching rows: a row with lyric_id 57 goes back to 4, and one with 0 goes back to 1.
        // Rows with a negative or NULL lyric_id match neither clause and keep their value.
        // Failures are printed and swallowed.
        try {
            ContentValues values1 = new ContentValues();
            values1.put("lyric_audit_status", Integer.valueOf(4));
            db.update("lyriclist", values1, "lyric_id > ?", new String[] {"0"});

            ContentValues values2 = new ContentValues();
            values2.put("lyric_audit_status", Integer.valueOf(1));
            db.update("lyriclist", values2, "lyric_id = ?", new String[] {"0"});
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}
