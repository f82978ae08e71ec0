package com.zaltatro.framework.database;

import android.database.sqlite.SQLiteDatabase;

import com.zaltatro.framework.database.migration.SqlSchemaUtils;

/**
 * Brings a version 1 or 2 kugou_songs table to the columns that DatabaseHelperV4.onCreate declares.
 * Each column is added only when it is missing, so running it again changes nothing.
 */
public class SongTableUpgrader {

    private static final String TABLE = "kugou_songs";

    /** Name and type of each kugou_songs column of the version-5 schema, as onCreate declares them. */
    private static final String[][] COLUMNS = {
            {"sid", "INTEGER"}, {"type", "INTEGER"}, {"display_name", "TEXT"}, {"trackName", "TEXT"},
            {"albumName", "TEXT"}, {"album_id", "INTEGER"}, {"track_id", "INTEGER"}, {"artistName", "TEXT"},
            {"genre", "TEXT"}, {"artist_id", "INTEGER"}, {"size", "INTEGER"}, {"m4a_size", "INTEGER"},
            {"duration", "INTEGER"}, {"hashValue", "TEXT"}, {"m4aUrl", "TEXT"}, {"mvHashvalue", "TEXT"},
            {"mvtrack", "INTEGER"}, {"mvtype", "INTEGER"}, {"bitrate", "INTEGER"}, {"extName", "TEXT"},
            {"filePath", "TEXT"}, {"parentPath", "TEXT"}, {"error", "INTEGER"}, {"netType", "INTEGER"},
            {"playCount", "INTEGER"}, {"mime_type", "TEXT"}, {"alphabet", "CHAR(1)"}, {"is_delete", "BOOLEAN"},
            {"add_date", "INTEGER"}, {"mix_id", "INTEGER DEFAULT 0"}, {"modified_date", "INTEGER"},
            {"sorted_index", "FLOAT"}, {"quality", "INTEGER DEFAULT -1"}, {"sq_hash", "TEXT"},
            {"sq_size", "INTEGER"}, {"SQ_DURATION", "INTEGER"}, {"SQ_BITRATE", "INTEGER"}, {"RES_HASH", "TEXT"},
            {"RES_SIZE", "INTEGER"}, {"RES_DURATION", "INTEGER"}, {"RES_BITRATE", "INTEGER"},
            {"SUPER_HASH", "TEXT"}, {"SUPER_SIZE", "INTEGER"}, {"SUPER_DURATION", "INTEGER"},
            {"SUPER_BITRATE", "INTEGER"}, {"accompaniment_hash", "TEXT"}, {"accompaniment_time", "INTEGER"},
            {"author_id", "INTEGER"}, {"flag", "INTEGER"}
    };

    /** The pinyin, digit-name, mv_match_time and 320/m4a hash columns are added by DatabaseHelperV4's own steps. */
    public static void upgradeFromV2(SQLiteDatabase db) {
        for (String[] column : COLUMNS) {
            if (!SqlSchemaUtils.columnExists(db, TABLE, column[0])) {
                db.execSQL("ALTER TABLE " + TABLE + " ADD " + column[0] + " " + column[1]);
            }
        }
    }
}
