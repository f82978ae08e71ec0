/*
 * Creates the valid_local_recentplay table when it is missing. It holds per-user recent plays with
 * a song id, hash, last play time, mix_id and local_type.
 */
package com.zaltatro.framework.database.migration2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class ValidLocalRecentPlayMigration extends BaseMigration {
    public ValidLocalRecentPlayMigration(int version) {
        super("6297b117-a4bf-11e7-ae5b-784f43a2fb88", version);
    }

    @Override
    public void migrate(Context context, SQLiteDatabase db) {
        // With no UNIQUE constraint, repeated plays of one song are stored as separate rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS valid_local_recentplay (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userid INTEGER," +
                "song_id INTEGER," +
                "song_hash TEXT," +
                "lastplaytime INTEGER," +
                "mix_id INTEGER," +
                "local_type INTEGER" + ");");
    }
}
