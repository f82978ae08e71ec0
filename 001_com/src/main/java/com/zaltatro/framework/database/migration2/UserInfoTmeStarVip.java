/*
 * Adds the tme_star_vip column to userinfo_relation when it is missing. Tables created by
 * CreateMessageTables already declare it, so for them this is a no-op.
 */
package com.zaltatro.framework.database.migration2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zaltatro.framework.database.migration.SqlSchemaUtils;

public class UserInfoTmeStarVip extends BaseMigration {

    public UserInfoTmeStarVip(int targetVersion) {
        super("8ac439b0-782e-11e7-b1f4-985aeb8a558e", targetVersion);
    }

    @Override
    public void migrate(Context context, SQLiteDatabase db) {
        if (!SqlSchemaUtils.columnExists(db,"userinfo_relation","tme_star_vip")) {
            // DEFAULT 0 gives rows already present 0 rather than NULL.
            db.execSQL("ALTER TABLE userinfo_relation ADD COLUMN tme_star_vip INTEGER DEFAULT 0");
        }
    }
}
