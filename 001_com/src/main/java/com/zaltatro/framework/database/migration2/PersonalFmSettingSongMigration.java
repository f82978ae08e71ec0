/*
 * Creates personal_fm_setting_song, a weighted list of songs per user, if it is absent.
 */
package com.zaltatro.framework.database.migration2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class PersonalFmSettingSongMigration extends BaseMigration {

    public PersonalFmSettingSongMigration(int version) {
        super("0b3d708c-80c2-11e7-b66a-d0a637eab4bb", version);
    }

    @Override
    public void migrate(Context context, SQLiteDatabase db) {
        // song_hash is NOT NULL, so inserts without a hash fail. display_name compares
        // case-insensitively, and no unique key stops the same song being stored twice for a user.
        String sql = "CREATE TABLE IF NOT EXISTS personal_fm_setting_song (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "weight INTEGER ," +	// 权重值
                "song_hash TEXT NOT NULL ," +
                "display_name TEXT COLLATE NOCASE ," +
                "add_time INTEGER ," +
                "from_type INTEGER ," +
                "user_id INTEGER " +
                ");";
        db.execSQL(sql);
    }
}
