/*
 * Adds song_sync_user_ids to the playlist song table and list_sync_user_ids to the playlists
 * table, each with the same check, ALTER and empty-string backfill that FeeAlbumIdColumns uses.
 */
package com.zaltatro.framework.database.migration2;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zaltatro.framework.database.migration.SqlSchemaUtils;

public class SyncUserIdColumns extends BaseMigration {

    public SyncUserIdColumns(int targetVersion) {
        super("64f5d93a-349c-11e7-a24f-f48e38a6dce6", targetVersion);
    }

    @Override
    public void migrate(Context context, SQLiteDatabase db) {
        // The two steps are independent. An ALTER that throws stops the second step, but a failed
        // backfill does not.
        addPlaylistSongSyncUserIds(db);
        addPlaylistSyncUserIds(db);
    }

    private void addPlaylistSongSyncUserIds(SQLiteDatabase db) {
        if (!SqlSchemaUtils.columnExists(db,"playlistsong","song_sync_user_ids")) {
            // The backfill below runs only in this branch, so a rerun keeps the ids written since.
            db.execSQL("ALTER TABLE playlistsong ADD COLUMN song_sync_user_ids TEXT");

            try {
                ContentValues values = new ContentValues();
                values.put("song_sync_user_ids", "");
                // There is no where clause, so every existing playlist song gets "" instead of the
                // NULL SQLite assigns to a newly added column. On failure the stack trace is
                // printed and the NULLs remain.
                db.update("playlistsong", values, null, null);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    private void addPlaylistSyncUserIds(SQLiteDatabase db) {
        if (!SqlSchemaUtils.columnExists(db,"kugou_playlists","list_sync_user_ids")) {
            // Same pattern for the playlists table; a failed backfill leaves NULLs in this table
            // only.
            db.execSQL("ALTER TABLE kugou_playlists ADD COLUMN list_sync_user_ids TEXT");

            try {
                ContentValues values = new ContentValues();
                values.put("list_sync_user_ids", "");
                db.update("kugou_playlists", values, null, null);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }
}
