/*
 * Creates the music_hunter_record table when it is missing. It then adds missing columns in a
 * fixed order: album_match_time to kugou_songs, result_type_count to music_hunter_record, and
 * type, oid and orid to localalbum. Each helper checks columnExists before its ALTER TABLE, so a
 * rerun issues no duplicate column adds.
 */
package com.zaltatro.framework.database.migration2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zaltatro.framework.database.migration.SqlSchemaUtils;

public class MusicHunterRecordMigration extends BaseMigration {
    public MusicHunterRecordMigration(int version) {
        super("41333986-349a-11e7-a24f-f48e38a6dce6", version);
    }

    @Override
    public void migrate(Context context, SQLiteDatabase db) {
        // The hash columns declared with COLLATE NOCASE compare without regard to ASCII letter
        // case, so 'ABC' matches 'abc' in lookups and UNIQUE checks. record_type defaults to 0.
        // result_type_count is already in this statement, so on a fresh table the later helper
        // finds it.
        db.execSQL("CREATE TABLE IF NOT EXISTS music_hunter_record (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "sid INTEGER," +
                "display_name TEXT," +
                "trackName TEXT," +
                "topic TEXT," +
                "albumName TEXT," +
                "album_id INTEGER," +
                "track_id INTEGER," +
                "artistName TEXT," +
                "genre TEXT," +
                "artist_id INTEGER," +
                "add_date INTEGER," +
                "modified_date INTEGER," +
                "sorted_index FLOAT," +
                "size INTEGER," +
                "hashValue TEXT COLLATE NOCASE ," +
                "bitrate INTEGER," +
                "duration INTEGER," +
                "m4a_size INTEGER," +
                "m4a_hash TEXT COLLATE NOCASE," +
                "m4aUrl TEXT," +
                "size_320 INTEGER," +
                "hash_320 TEXT COLLATE NOCASE," +
                "sq_hash TEXT COLLATE NOCASE," +
                "sq_size INTEGER, " +
                "RES_HASH TEXT COLLATE NOCASE," +
                "RES_SIZE INTEGER, " +
                "SUPER_HASH TEXT COLLATE NOCASE," +
                "SUPER_SIZE INTEGER, " +
                "mvHashvalue TEXT COLLATE NOCASE," +
                "mvtrack INTEGER," +
                "mvtype INTEGER," +
                "mv_match_time INTEGER, " +
                "save_date_time TEXT, " +
                "result_type INTEGER, " +
                "save_path TEXT, " +
                "result_type_count INTEGER, " +
                "record_type INTEGER default 0, " +
                "finish_time REAL," +
                "songType TEXT," +
                "mix_id INTEGER," +
                "is_server_hash BOOLEAN" + ");");
        // Table creation has to come before addResultTypeCountColumn, which inspects
        // music_hunter_record. A table created earlier without result_type_count gets the column
        // added; a fresh table gets no ALTER.
        addAlbumMatchTimeColumn(db);
        addResultTypeCountColumn(db);
        addLocalAlbumTypeColumn(db);
        addLocalAlbumOidColumn(db);
        addLocalAlbumOridColumn(db);

    }

    /**
     * This column goes onto kugou_songs, not onto the record table created above.
     */
    private void addAlbumMatchTimeColumn(SQLiteDatabase db) {
        boolean isAlbumMatchTimeExists = SqlSchemaUtils.columnExists(db, "kugou_songs", "album_match_time");
        if (!isAlbumMatchTimeExists) {
            db.execSQL("ALTER TABLE kugou_songs ADD COLUMN album_match_time INTEGER ");
        }
    }

    private void addResultTypeCountColumn(SQLiteDatabase db) {
        boolean isResultTypeCountExists = SqlSchemaUtils.columnExists(db, "music_hunter_record", "result_type_count");
        if (!isResultTypeCountExists) {
            db.execSQL("ALTER TABLE music_hunter_record ADD COLUMN result_type_count INTEGER");
        }
    }

    /**
     * The three localalbum helpers are independent of one another. Each adds an INTEGER column
     * with no default, so existing rows read NULL.
     */
    private void addLocalAlbumTypeColumn(SQLiteDatabase db) {
        boolean isTypeExists = SqlSchemaUtils.columnExists(db, "localalbum", "type");
        if (!isTypeExists) {
            db.execSQL("ALTER TABLE localalbum ADD COLUMN type INTEGER");
        }
    }

    private void addLocalAlbumOidColumn(SQLiteDatabase db) {
        boolean isOidExists = SqlSchemaUtils.columnExists(db, "localalbum", "oid");
        if (!isOidExists) {
            db.execSQL("ALTER TABLE localalbum ADD COLUMN oid INTEGER");
        }
    }

    private void addLocalAlbumOridColumn(SQLiteDatabase db) {
        boolean isOridExists = SqlSchemaUtils.columnExists(db, "localalbum", "orid");
        if (!isOridExists) {
            db.execSQL("ALTER TABLE localalbum ADD COLUMN orid INTEGER");
        }
    }
}
