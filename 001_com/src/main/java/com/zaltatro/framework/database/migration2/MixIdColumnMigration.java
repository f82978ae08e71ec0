/*
 * Adds an INTEGER mix_id column with DEFAULT 0 to seven tables in the listed order, skipping any
 * table where columnExists already finds it.
 */
package com.zaltatro.framework.database.migration2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zaltatro.framework.database.migration.SqlSchemaUtils;

public class MixIdColumnMigration extends BaseMigration {
    public MixIdColumnMigration(int version) {
        super("27420be2-8260-11e7-813b-f8b156dde0dc", version);
    }

    @Override
    public void migrate(Context context, SQLiteDatabase db) {
        String[][] entries = {
                {"localmusic_fee_status", "mix_id"},
                {"kugou_songs", "mix_id"},
                {"file", "mix_id"},
                {"downloadtask", "mix_id"},
                {"playlistsong", "mix_id"},
                {"localmusic", "mix_id"},
                {"kugou_playlist_operate", "mix_id"}};
        for (String[] entry : entries) {
            String tableName = entry[0];
            String columnName = entry[1];
            if (!SqlSchemaUtils.columnExists(db, tableName, columnName)) {
                // DEFAULT 0 makes existing rows read 0 instead of NULL. An exception from execSQL
                // ends the loop, so the tables after it in the list stay unaltered.
                db.execSQL(String.format("ALTER TABLE %1$s ADD COLUMN %2$s INTEGER DEFAULT 0 ", new Object[] {tableName, columnName}));
            }
        }
    }
}
