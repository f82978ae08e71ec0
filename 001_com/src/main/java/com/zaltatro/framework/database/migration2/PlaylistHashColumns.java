/*
 * Adds sqHashValue and h320HashValue to the playlist operation table with an empty-string
 * backfill, makes sure the playlists table has a unique_code column, then fills unique_code for
 * every playlist. The order in migrate is required: the final update names unique_code, so the
 * column must be ensured first. unique_code is added by rebuilding the table, because it carries a
 * UNIQUE constraint, which SQLite's ADD COLUMN does not accept.
 */
package com.zaltatro.framework.database.migration2;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zaltatro.framework.database.migration.SqlSchemaUtils;

public class PlaylistHashColumns extends BaseMigration {

    public PlaylistHashColumns(int targetVersion) {
        super("4b25c43e-349c-11e7-a24f-f48e38a6dce6", targetVersion);
    }

    @Override
    public void migrate(Context context, SQLiteDatabase db) {
        addPlaylistOperateHashColumns(db);
        ensureUniqueCodeColumn(db);
        updateUniqueCode(db);
    }

    private void updateUniqueCode(SQLiteDatabase db) {
        // Runs on every call and rebuilds each code from four columns joined by '_'. For example,
        // name Fav, userAccount 123, list_create_userid 45 and list_create_listid 6 give
        // Fav_123_45_6. If any part is NULL, || makes the whole code NULL. On a rebuilt table, a
        // code equal to another row's, ignoring case, triggers ON CONFLICT IGNORE, and that row
        // keeps its previous value.
        String mUpgradeSql = "UPDATE kugou_playlists SET unique_code=name||'_'||userAccount||'_'||list_create_userid||'_'||list_create_listid";
        db.execSQL(mUpgradeSql);
    }

    private void addPlaylistOperateHashColumns(SQLiteDatabase db) {
        if (!SqlSchemaUtils.columnExists(db,"kugou_playlist_operate","sqHashValue")) {
            // The backfill happens only right after the column is added; a failed update is
            // printed and the column keeps NULLs.
            db.execSQL("ALTER TABLE kugou_playlist_operate ADD COLUMN sqHashValue TEXT");

            try {
                ContentValues values = new ContentValues();
                values.put("sqHashValue", "");
                db.update("kugou_playlist_operate", values, null, null);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        if (!SqlSchemaUtils.columnExists(db,"kugou_playlist_operate","h320HashValue")) {
            db.execSQL("ALTER TABLE kugou_playlist_operate ADD COLUMN h320HashValue TEXT");

            try {
                ContentValues values = new ContentValues();
                values.put("h320HashValue", "");
                db.update("kugou_playlist_operate", values, null, null);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    private void ensureUniqueCodeColumn(SQLiteDatabase db) {
        // Returns early when the column is present, so the rebuild happens at most once per
        // database.
        if (SqlSchemaUtils.columnExists(db,"kugou_playlists","unique_code")) {
            return;
        }
        PlaylistHashColumns.this.rebuildPlaylistsTable(db);
    }

    private void rebuildPlaylistsTable(SQLiteDatabase db) {
        // The new table lists the old columns plus unique_code, with a case-insensitive UNIQUE
        // constraint that silently skips conflicting writes.
        String mUpgradeSql = "CREATE TABLE IF NOT EXISTS kugou_playlists_temp37 (_id INTEGER PRIMARY KEY AUTOINCREMENT,global_id TEXT, name TEXT CHECK( name != '' ),type INTEGER,create_type INTEGER,list_id INTEGER DEFAULT 0,weight INTEGER,version INTEGER,add_date INTEGER,modified_date INTEGER,status INTEGER DEFAULT 0, userAccount TEXT,list_type INTEGER DEFAULT 0,list_create_userid TEXT,list_create_listid TEXT,list_create_username TEXT,list_ico TEXT,list_tags TEXT,list_intro TEXT,list_create_version INTEGER,list_create_source INTEGER DEFAULT 1,list_album_id INTEGER DEFAULT 0,list_create_time INTEGER,list_fav_version INTEGER DEFAULT 0,download_song_num INTEGER DEFAULT 0,list_sort INTEGER DEFAULT 0, unique_code TEXT, CONSTRAINT unique_code UNIQUE (unique_code COLLATE NOCASE ASC) ON CONFLICT IGNORE);";
        db.execSQL(mUpgradeSql);
        // Rows are copied by position, so SELECT * must yield exactly the columns before
        // unique_code, in the same order. The extra _id fills unique_code with each row's id,
        // which keeps every copied row distinct so none is dropped by the IGNORE rule.
        String mUpgrade2Sql = "INSERT INTO kugou_playlists_temp37 SELECT *, _id FROM kugou_playlists";
        db.execSQL(mUpgrade2Sql);
        // The drop and rename come only after the copy. DROP TABLE also removes any indexes and
        // triggers defined on the old table.
        String mUpgrade3Sql = "DROP TABLE IF EXISTS kugou_playlists";
        db.execSQL(mUpgrade3Sql);
        String mUpgrade4Sql = "ALTER TABLE kugou_playlists_temp37 RENAME TO kugou_playlists";
        db.execSQL(mUpgrade4Sql);
    }
}
