/*
 * Adds module and statuscode columns to downloadtask and a charge column to kugou_songs, each only
 * when absent.
 */
package com.zaltatro.framework.database.migration2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zaltatro.framework.database.migration.SqlSchemaUtils;

public class DownloadModuleMigration extends BaseMigration {

    public DownloadModuleMigration(int version) {
        super("78d69968-349b-11e7-a24f-f48e38a6dce6", version);
    }

    @Override
    public void migrate(Context context, SQLiteDatabase db) {
        // An exception in one helper stops the later ones in this run.
        addModuleColumn(db);
        addChargeColumn(db);
        addStatusCodeColumn(db);

    }

    /**
     * None of the three columns has a default, so rows present before the ALTER read null for it.
     */
    private void addModuleColumn(SQLiteDatabase db) {
        if (!SqlSchemaUtils.columnExists(db, "downloadtask", "module")) {
            db.execSQL("ALTER TABLE downloadtask ADD COLUMN module TEXT ");
        }
    }

    private void addChargeColumn(SQLiteDatabase db) {
        if (!SqlSchemaUtils.columnExists(db, "kugou_songs", "charge")) {
            db.execSQL("ALTER TABLE kugou_songs ADD COLUMN charge INTEGER ");
        }
    }

    private void addStatusCodeColumn(SQLiteDatabase db) {
        if (!SqlSchemaUtils.columnExists(db, "downloadtask", "statuscode")) {
            db.execSQL("ALTER TABLE downloadtask ADD COLUMN statuscode INTEGER ");
        }
    }
}
