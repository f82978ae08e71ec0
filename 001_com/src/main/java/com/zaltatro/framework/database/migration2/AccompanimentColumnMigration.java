/*
 * Adds two columns to kugou_songs, a TEXT accompaniment_hash and an INTEGER accompaniment_time,
 * each only when SqlSchemaUtils.columnExists reports it missing.
 */
package com.zaltatro.framework.database.migration2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zaltatro.framework.database.migration.SqlSchemaUtils;

public class AccompanimentColumnMigration extends BaseMigration {
    public AccompanimentColumnMigration(int version) {
        super("96c64092-3499-11e7-a24f-f48e38a6dce6", version);
    }

    @Override
    public void migrate(Context context, SQLiteDatabase db) {
        // The two helpers are independent, so when one column already exists the other is still
        // added.
        addAccompanimentHashColumn(db);
        addAccompanimentTimeColumn(db);
    }

    private void addAccompanimentHashColumn(SQLiteDatabase db) {
        boolean isAccompanimentHashExists = SqlSchemaUtils.columnExists(db, "kugou_songs", "accompaniment_hash");
        // SQLite rejects ADD COLUMN for a column that already exists, so this check lets the
        // migration run again on a partly upgraded table without failing.
        if (!isAccompanimentHashExists) {
            db.execSQL("ALTER TABLE kugou_songs ADD COLUMN accompaniment_hash TEXT ");
        }
    }

    private void addAccompanimentTimeColumn(SQLiteDatabase db) {
        boolean isAccompanimentTimeExists = SqlSchemaUtils.columnExists(db, "kugou_songs", "accompaniment_time");
        if (!isAccompanimentTimeExists) {
            db.execSQL("ALTER TABLE kugou_songs ADD COLUMN accompaniment_time INTEGER ");
        }
    }
}
