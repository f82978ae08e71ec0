/*
 * Adds an INTEGER mix_id column to the music_hunter_record table when it is missing, and otherwise
 * does nothing.
 */
package com.zaltatro.framework.database.migration2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zaltatro.framework.database.migration.SqlSchemaUtils;

/**
 * 听歌识曲记录新增 mix_id 字段
 */

public class MusicHunterMixId extends BaseMigration {

    public MusicHunterMixId(int targetVersion) {
        super("f831c121-9b78-11e8-8f3d-9801a7a57529", targetVersion);
    }

    @Override
    public void migrate(Context context, SQLiteDatabase db) {
        addMixIdColumn(db);
    }

    private void addMixIdColumn(SQLiteDatabase db) {
        if (!SqlSchemaUtils.columnExists(db,"music_hunter_record","mix_id")) {
            // No default is given, so existing records hold NULL for mix_id until a value is
            // written.
            db.execSQL("ALTER TABLE music_hunter_record ADD COLUMN mix_id INTEGER");
        }
    }

}
