/*
 * Adds lyric_user_date INTEGER and lyric_user_nick_avatar TEXT to the lyric list table through one
 * helper, each only if it is missing.
 */
package com.zaltatro.framework.database.migration2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zaltatro.framework.database.migration.SqlSchemaUtils;

public class LyricUserDateColumns extends BaseMigration{

    public LyricUserDateColumns(int targetVersion) {
        super("4aa60cab-8c81-11e7-b1dc-9801a7a57529", targetVersion);
    }

    @Override
    public void migrate(Context context, SQLiteDatabase db) {
        addLyricUserDateColumns(db);
    }

    private void addLyricUserDateColumns(SQLiteDatabase db) {
        if (!SqlSchemaUtils.columnExists(db,"lyriclist","lyric_user_date")) {
            // Neither column has a default, so rows that existed before this step hold NULL in
            // both until written. The two checks are separate, so a database with just one of the
            // columns gains only the other.
            db.execSQL("ALTER TABLE lyriclist ADD COLUMN lyric_user_date INTEGER");
        }
        if (!SqlSchemaUtils.columnExists(db,"lyriclist","lyric_user_nick_avatar")) {
            db.execSQL("ALTER TABLE lyriclist ADD COLUMN lyric_user_nick_avatar TEXT");
        }
    }
}
