/*
 * Adds a parentId text column to kugou_channellists when it is missing; the check makes a repeated
 * run do nothing.
 */
package com.zaltatro.framework.database.migration2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zaltatro.framework.database.migration.SqlSchemaUtils;

public class ChannelParentIdMigration extends BaseMigration {

    public ChannelParentIdMigration(int version) {
        super("ec1f8282-349a-11e7-a24f-f48e38a6dce6", version);
    }

    @Override
    public void migrate(Context context, SQLiteDatabase db) {
        if (!SqlSchemaUtils.columnExists(db, "kugou_channellists", "parentId")) {
            db.execSQL("ALTER TABLE kugou_channellists ADD COLUMN parentId TEXT ");
        }
    }
}
