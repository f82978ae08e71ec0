/*
 * Adds the islocalmusic flag to playlistsong, creates the localalbum table, then adds genre_id to
 * the songs table. Each ALTER is guarded by a column check, so repeating migrate is harmless.
 */
package com.zaltatro.framework.database.migration2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zaltatro.framework.database.migration.SqlSchemaUtils;

public class LocalAlbumMigration extends BaseMigration {

    public LocalAlbumMigration(int version) {
        super("73f10c5e-349a-11e7-a24f-f48e38a6dce6", version);
    }

    @Override
    public void migrate(Context context, SQLiteDatabase db) {
        // Runs before the create, though the two steps do not depend on each other. This class
        // never creates playlistsong, so it must already exist.
        addIsLocalMusicColumn(db);
        //本地添加专辑功能
        String sql = "CREATE TABLE IF NOT EXISTS localalbum (" +
                     "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                     "albumid INTEGER," +
                     "albumname TEXT," +
                     "album_pinying TEXT," +
                     "album_pinying_simple TEXT," +
                     "album_digit TEXT," +
                     "album_digit_simple TEXT," +
                     "albumartist TEXT," +
                     "albumicon TEXT," +
                     "tracknumber INTEGER," +
                     "type INTEGER," +
                     "oid INTEGER," +
                     "orid INTEGER," +
                     "addedtime INTEGER," +
                     "lastmotifytime INTEGER," +
                     "publishtime text" +
                     ");";
        db.execSQL(sql);

        addGenreIdColumn(db);
    }

    private void addIsLocalMusicColumn(SQLiteDatabase db) {
        if (!SqlSchemaUtils.columnExists(db, "playlistsong", "islocalmusic"))
            db.execSQL("ALTER TABLE playlistsong ADD COLUMN islocalmusic INTEGER DEFAULT 0 ");
    }

    private void addGenreIdColumn(SQLiteDatabase db) {
        // Song rows that predate the column receive -1 from the DEFAULT, so code reading genre_id
        // sees -1 rather than NULL on them.
        if(!SqlSchemaUtils.columnExists(db, "kugou_songs", "genre_id"))
            db.execSQL("ALTER TABLE kugou_songs ADD COLUMN genre_id INTEGER default -1");
    }
}
