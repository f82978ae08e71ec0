/*
 * Adds two integer flag columns, defaulting to 0, to kugou_full_screen_avatar, then a real
 * finish_time column to music_hunter_record.
 */
package com.zaltatro.framework.database.migration2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zaltatro.framework.database.migration.SqlSchemaUtils;

public class HunterRecordFinishTimeMigration extends BaseMigration {

    public HunterRecordFinishTimeMigration(int version) {
        super("10a10f2a-34a2-11e7-a24f-f48e38a6dce6", version);
    }

    @Override
    public void migrate(Context context, SQLiteDatabase db) {
        // The avatar columns come first; if altering that table throws, finish_time is not added
        // in this run.
        addAvatarFlagColumns(db);
        addFinishTimeColumn(db);
    }

    private void addFinishTimeColumn(SQLiteDatabase db) {
        if (!SqlSchemaUtils.columnExists(db, "music_hunter_record", "finish_time")) {
            db.execSQL("ALTER TABLE music_hunter_record ADD COLUMN finish_time REAL");
        }
    }

    private void addAvatarFlagColumns(SQLiteDatabase db) {
        // Each flag is checked on its own, so one that already exists does not block the other.
        if (!SqlSchemaUtils.columnExists(db, "kugou_full_screen_avatar", "set_photo_from_user")) {
            db.execSQL("ALTER TABLE kugou_full_screen_avatar ADD COLUMN set_photo_from_user INTEGER DEFAULT 0 ");
        }
        if (!SqlSchemaUtils.columnExists(db, "kugou_full_screen_avatar", "set_photo_update_to_720")) {
            db.execSQL("ALTER TABLE kugou_full_screen_avatar ADD COLUMN set_photo_update_to_720 INTEGER DEFAULT 0 ");
        }
    }
}
