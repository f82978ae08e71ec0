/*
 * Adds a flag integer column to kugou_songs when it is missing and sets it to 0 on every existing
 * row.
 */
package com.zaltatro.framework.database.migration2;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.migration.SqlSchemaUtils;

public class SongFlagMigration extends BaseMigration {

    public SongFlagMigration(int version) {
        super("c35a84d6-349b-11e7-a24f-f48e38a6dce6", version);
    }

    @Override
    public void migrate(Context context, SQLiteDatabase db) {
        addSongFlagColumn(db);
    }

    private void addSongFlagColumn(SQLiteDatabase db) {
        if (!SqlSchemaUtils.columnExists(db, "kugou_songs", "flag")) {
            DebugLog.logDebug("zlx_album", "db alter kugou_song");
            // DEFAULT 1 first fills existing rows with 1, and the update then turns them to 0.
            // Rows present now read 0, while rows inserted later without a flag read 1. If the
            // update fails, the error is printed and those rows stay at 1.
            db.execSQL("ALTER TABLE kugou_songs ADD COLUMN flag INTEGER DEFAULT 1 ");
            try {
                ContentValues values = new ContentValues();
                values.put("flag", 0);
                db.update("kugou_songs", values, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
