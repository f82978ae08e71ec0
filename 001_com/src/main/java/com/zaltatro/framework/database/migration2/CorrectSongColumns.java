/*
 * Adds four columns across three tables: two to the local music table, one to the file table and
 * one to a third table. Each is guarded by SqlSchemaUtils.columnExists, so a repeated run skips
 * columns that are already present instead of hitting SQLite's duplicate-column error.
 */
package com.zaltatro.framework.database.migration2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zaltatro.framework.database.migration.SqlSchemaUtils;

public class CorrectSongColumns extends BaseMigration {

    public CorrectSongColumns(int targetVersion) {
        super("99f95b5e-349f-11e7-a24f-f48e38a6dce6", targetVersion);
    }

    @Override
    public void migrate(Context context, SQLiteDatabase db) {
        // The three helpers touch separate tables and don't depend on each other, so their order
        // only decides which changes land before a failure.
        addCorrectSongColumns(db);
        addYuekuColumn(db);
        addOriginalFileNameColumn(db);
    }

    private void addCorrectSongColumns(SQLiteDatabase db) {
        if (!SqlSchemaUtils.columnExists(db,"localmusic","is_finish_correct_song")) {
            // With DEFAULT 0, SQLite fills rows that already exist with 0, so old rows read 0
            // rather than NULL in both columns.
            db.execSQL("ALTER TABLE localmusic ADD COLUMN is_finish_correct_song INTEGER DEFAULT 0");
        }
        if (!SqlSchemaUtils.columnExists(db,"localmusic","is_need_correct_song")) {
            db.execSQL("ALTER TABLE localmusic ADD COLUMN is_need_correct_song INTEGER DEFAULT 0");
        }
    }

    private void addYuekuColumn(SQLiteDatabase db) {
        if (!SqlSchemaUtils.columnExists(db,"file","is_form_yueku")) {
            db.execSQL("ALTER TABLE file ADD COLUMN is_form_yueku INTEGER DEFAULT 0");
        }
    }

    private void addOriginalFileNameColumn(SQLiteDatabase db) {
        if (!SqlSchemaUtils.columnExists(db,"kugou_songs","originalFileName")) {
            // No default is given, so existing rows hold NULL in originalFileName until a value is
            // written.
            db.execSQL("ALTER TABLE kugou_songs ADD COLUMN originalFileName TEXT");
        }
    }
}
