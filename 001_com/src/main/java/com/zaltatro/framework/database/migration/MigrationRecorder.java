/*
 * Creates the migrate table on first use and inserts a row with the given id and the current time
 * in milliseconds; the type column is left null.
 */
package com.zaltatro.framework.database.migration;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * 记录已执行的 migration id
 */
public class MigrationRecorder {
    public static void recordMigration(SQLiteDatabase db, String id) {
        if (!SqlSchemaUtils.tableExists(db, "migrate")) {
            db.execSQL("CREATE TABLE IF NOT EXISTS migrate("
                    + "id VARCHAR(128) PRIMARY KEY, "
                    + "type INTEGER, "
                    + "time INTEGER);");
        }
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("time", System.currentTimeMillis());
        // SQLiteDatabase.insert returns -1 instead of throwing on error, so recording an id that
        // is already a primary key leaves that row unchanged.
        db.insert("migrate", null, cv);
    }
}
