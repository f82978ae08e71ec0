package com.zaltatro.framework.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zaltatro.framework.database.migration.SqlSchemaUtils;
import com.zaltatro.framework.database.migration2.BaseMigration;
import com.zaltatro.framework.database.migration2.Migration;

/**
 * The kugou_playlist_operate table, the playlist changes waiting to be sent to the cloud.
 */
public class PlaylistOperateTable {

    /** The columns that the later migrations do not add themselves. */
    private static final String[][] COLUMNS = {{"type", "INTEGER"}, {"musicId", "INTEGER"}, {"localListId", "INTEGER"},
            {"serverListId", "INTEGER"}, {"playlistName", "TEXT"}, {"hashValue", "TEXT"}, {"duration", "INTEGER"},
            {"size", "INTEGER"}, {"weight", "INTEGER"}, {"bitrate", "INTEGER"}, {"displayName", "TEXT"},
            {"extname", "TEXT"}, {"fileID", "INTEGER"}, {"listVersion", "INTEGER"}, {"addtime", "INTEGER"},
            {"updatetime", "INTEGER"}, {"useraccount", "TEXT"}, {"status", "INTEGER DEFAULT 0"}};

    /**
     * Creates the table where an older database lacks it, and adds each of its columns that an older
     * table lacks; re-running it changes nothing.
     */
    public static Migration createMigration(int version) {
        return new BaseMigration("bf18ff3c-181a-400b-9a75-4922782220dc", version) {
            @Override
            public void migrate(Context context, SQLiteDatabase database) {
                database.execSQL("CREATE TABLE IF NOT EXISTS kugou_playlist_operate (_id INTEGER PRIMARY KEY)");
                for (String[] column : COLUMNS) {
                    if (!SqlSchemaUtils.columnExists(database, "kugou_playlist_operate", column[0])) {
                        database.execSQL("ALTER TABLE kugou_playlist_operate ADD COLUMN " + column[0] + " " + column[1]);
                    }
                }
            }
        };
    }
}
