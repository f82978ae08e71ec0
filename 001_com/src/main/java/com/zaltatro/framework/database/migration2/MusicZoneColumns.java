/*
 * Adds stat and user_extra_info TEXT columns to the musiczone table, each guarded by its own
 * existence check.
 */
package com.zaltatro.framework.database.migration2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zaltatro.framework.database.migration.SqlSchemaUtils;

public class MusicZoneColumns extends BaseMigration {

    public MusicZoneColumns(int targetVersion) {
        super("c2b3c96a-e4e1-11e7-ac2f-3417ebc90559", targetVersion);
    }

    @Override
    public void migrate(Context context, SQLiteDatabase db) {
        if (!SqlSchemaUtils.columnExists(db,"musiczone","stat")) {
            // Because the checks are separate, a database that already has stat still gets
            // user_extra_info. Existing rows hold NULL in both new columns.
            db.execSQL("ALTER TABLE musiczone ADD COLUMN stat TEXT");
        }

        if (!SqlSchemaUtils.columnExists(db,"musiczone","user_extra_info")) {
            db.execSQL("ALTER TABLE musiczone ADD COLUMN user_extra_info TEXT");
        }
    }
}
