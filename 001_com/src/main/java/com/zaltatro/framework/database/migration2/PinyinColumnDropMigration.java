/*
 * Adds eight text columns to the file table through SqlSchemaUtils.addColumnIfMissing, skipping
 * any that already exist.
 */
package com.zaltatro.framework.database.migration2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zaltatro.framework.database.migration.SqlSchemaUtils;

public class PinyinColumnDropMigration extends BaseMigration {

    public PinyinColumnDropMigration(int version) {
        super("883d7642-349b-11e7-a24f-f48e38a6dce6", version);
    }

    @Override
    public void migrate(Context context, SQLiteDatabase db) {
        dropPinyinColumns(db);
    }

    private void dropPinyinColumns(SQLiteDatabase db) {
        // Each call checks columnExists anew, so a rerun where some of these columns exist adds
        // only the rest, all declared as text.
        SqlSchemaUtils.addColumnIfMissing(db, "file", "singer_pinying_name");
        SqlSchemaUtils.addColumnIfMissing(db, "file", "singer_pinying_name_simple");
        SqlSchemaUtils.addColumnIfMissing(db, "file", "singer_digit_name");
        SqlSchemaUtils.addColumnIfMissing(db, "file", "singer_digit_name_simple");
        SqlSchemaUtils.addColumnIfMissing(db, "file", "song_pinying_name");
        SqlSchemaUtils.addColumnIfMissing(db, "file", "song_pinying_name_simple");
        SqlSchemaUtils.addColumnIfMissing(db, "file", "song_digit_name");
        SqlSchemaUtils.addColumnIfMissing(db, "file", "song_digit_name_simple");
    }
}
