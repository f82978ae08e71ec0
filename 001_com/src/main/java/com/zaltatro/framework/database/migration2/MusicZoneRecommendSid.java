/*
 * Adds an sid INTEGER column to the musiczone_recommend table when it is missing; a rerun is a
 * no-op.
 */
package com.zaltatro.framework.database.migration2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zaltatro.framework.database.migration.SqlSchemaUtils;

/**
 *  歌圈推荐表新增字段sid
 */

public class MusicZoneRecommendSid extends BaseMigration {

    public MusicZoneRecommendSid(int targetVersion) {
        super("3559aed2-e634-11e7-ac2f-3417ebc90559", targetVersion);
    }

    @Override
    public void migrate(Context context, SQLiteDatabase db) {
        if (!SqlSchemaUtils.columnExists(db,"musiczone_recommend","sid")) {
            // DEFAULT 0 makes SQLite store 0 in sid for rows that already exist, not NULL.
            db.execSQL("ALTER TABLE musiczone_recommend ADD COLUMN sid INTEGER DEFAULT 0");
        }
    }
}
