/*
 * Creates the third_songs table if absent, then adds a weight column to localmusic and a
 * download_song_num column to kugou_playlists, both integers defaulting to 0.
 */
package com.zaltatro.framework.database.migration2;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zaltatro.framework.database.migration.SqlSchemaUtils;

public class ThirdSongsMigration extends BaseMigration {

    public ThirdSongsMigration(int version) {
        super("d186b5d0-349a-11e7-a24f-f48e38a6dce6", version);
    }

    @Override
    public void migrate(Context context, SQLiteDatabase db) {
        // is_third defaults to -1, so rows inserted without it read -1.
        String cteateTableSql = "CREATE TABLE IF NOT EXISTS third_songs (_id integer PRIMARY KEY AUTOINCREMENT,old_hash TEXT,new_hash TEXT,is_third integer DEFAULT -1);";
        db.execSQL(cteateTableSql);

        addWeightColumn(db);
        addDownloadSongNumColumn(db);
    }

    private void addWeightColumn(SQLiteDatabase db) {
        if (!SqlSchemaUtils.columnExists(db, "localmusic", "weight")) {
            // DEFAULT 0 already gives existing rows 0; the update sets them to 0 again, and its
            // failure is only printed.
            db.execSQL("ALTER TABLE localmusic ADD COLUMN weight INTEGER DEFAULT 0 ");
            try {
                ContentValues values = new ContentValues();
                values.put("weight", 0);
                db.update("localmusic", values, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void addDownloadSongNumColumn(SQLiteDatabase db) {
        // Added only when absent. An error here propagates after third_songs and weight are
        // already in place.
        if (!SqlSchemaUtils.columnExists(db, "kugou_playlists", "download_song_num")) {
            db.execSQL("ALTER TABLE kugou_playlists ADD COLUMN download_song_num INTEGER DEFAULT 0 ");
        }
    }

}
