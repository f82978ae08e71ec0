package com.zaltatro.framework.musicfees.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zaltatro.framework.database.migration2.BaseMigration;

/**
 * Creates the fee_listen_part table, the trial-listen parts downloaded of paid songs (file and
 * song hash, the part's time and byte range), where an older database lacks it.
 */
public class FeeListenPartMigration extends BaseMigration {

    public FeeListenPartMigration(int version) {
        super("cecae473-fbaf-4476-b92a-9b5db7d7ce96", version);
    }

    @Override
    public void migrate(Context context, SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS fee_listen_part (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "file_hash TEXT COLLATE NOCASE,music_hash TEXT COLLATE NOCASE,file_id INTEGER,start_ms LONG,"
                + "ed_ms LONG,start_byte LONG,end_byte LONG,create_time LONG)");
    }
}
