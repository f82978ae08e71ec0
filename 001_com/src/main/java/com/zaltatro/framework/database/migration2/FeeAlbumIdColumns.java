/*
 * Adds a fee_album_id TEXT column to five tables: local music, playlist songs, download tasks,
 * recent plays and playlist operations. Each table goes through the same three steps: check with
 * SqlSchemaUtils.columnExists, run ALTER TABLE, then set the new column to an empty string on
 * every row. The backfill runs only in the branch that just added the column, so a rerun neither
 * adds the column again nor overwrites values written later.
 */
package com.zaltatro.framework.database.migration2;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zaltatro.framework.database.migration.SqlSchemaUtils;

public class FeeAlbumIdColumns extends BaseMigration {

    public FeeAlbumIdColumns(int targetVersion) {
        super("e8c5b0ce-349b-11e7-a24f-f48e38a6dce6", targetVersion);
    }

    @Override
    public void migrate(Context context, SQLiteDatabase db) {
        // The five steps are independent. An ALTER that throws stops the remaining ones, while a
        // failed backfill is only logged and the next table still proceeds.
        addLocalmusicFeeAlbumId(db);
        addPlaylistSongFeeAlbumId(db);
        addDownloadtaskFeeAlbumId(db);
        addRecentplayFeeAlbumId(db);
        addPlaylistOperateFeeAlbumId(db);
    }

    private void addLocalmusicFeeAlbumId(SQLiteDatabase db) {
        if (!SqlSchemaUtils.columnExists(db,"localmusic","fee_album_id")) {
            // SQLite gives a column added without a default NULL on every existing row, which is
            // why the update below follows.
            db.execSQL("ALTER TABLE localmusic ADD COLUMN fee_album_id TEXT");

            try {
                // The update has no where clause, so every row gets "" instead of NULL; for
                // example, 300 existing songs all read "".
                ContentValues values = new ContentValues();
                values.put("fee_album_id", "");
                db.update("localmusic", values, null, null);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    private void addPlaylistSongFeeAlbumId(SQLiteDatabase db) {
        if (!SqlSchemaUtils.columnExists(db,"playlistsong","fee_album_id")) {
            db.execSQL("ALTER TABLE playlistsong ADD COLUMN fee_album_id TEXT");

            try {
                ContentValues values = new ContentValues();
                values.put("fee_album_id", "");
                // Same backfill for playlist songs; a failure here leaves NULLs in this table
                // only.
                db.update("playlistsong", values, null, null);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    private void addDownloadtaskFeeAlbumId(SQLiteDatabase db) {
        if (!SqlSchemaUtils.columnExists(db,"downloadtask","fee_album_id")) {
            db.execSQL("ALTER TABLE downloadtask ADD COLUMN fee_album_id TEXT");

            try {
                ContentValues values = new ContentValues();
                values.put("fee_album_id", "");
                // Same backfill for download tasks, run only right after the column is added.
                db.update("downloadtask", values, null, null);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    private void addRecentplayFeeAlbumId(SQLiteDatabase db) {
        if (!SqlSchemaUtils.columnExists(db,"recentplay","fee_album_id")) {
            db.execSQL("ALTER TABLE recentplay ADD COLUMN fee_album_id TEXT");

            try {
                ContentValues values = new ContentValues();
                values.put("fee_album_id", "");
                db.update("recentplay", values, null, null);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    private void addPlaylistOperateFeeAlbumId(SQLiteDatabase db) {
        if (!SqlSchemaUtils.columnExists(db,"kugou_playlist_operate","fee_album_id")) {
            // The playlist operation table also gets two hash columns from PlaylistHashColumns,
            // with the same empty-string backfill.
            db.execSQL("ALTER TABLE kugou_playlist_operate ADD COLUMN fee_album_id TEXT");

            try {
                ContentValues values = new ContentValues();
                values.put("fee_album_id", "");
                db.update("kugou_playlist_operate", values, null, null);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

}
