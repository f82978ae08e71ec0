/*
 * Adds pingyin_name and pingyin_name_simple text columns to both friends and user_follow_singer,
 * each column only when it is absent.
 */
package com.zaltatro.framework.database.migration2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zaltatro.framework.database.migration.SqlSchemaUtils;

public class PinyinNameColumnsMigration extends BaseMigration {

    public PinyinNameColumnsMigration(int version) {
        super("9c3760cc-349b-11e7-a24f-f48e38a6dce6", version);
    }

    @Override
    public void migrate(Context context, SQLiteDatabase db) {
        // friends is handled first; an exception there leaves user_follow_singer unchanged in this
        // run.
        addFriendsPinyinColumns(db);
        addFollowSingerPinyinColumns(db);
    }

    private void addFriendsPinyinColumns(SQLiteDatabase db) {
        // Each column gets its own check, so a table that already has one of the pair gains only
        // the other.
        if (!SqlSchemaUtils.columnExists(db, "friends", "pingyin_name")) {
            db.execSQL("ALTER TABLE friends ADD COLUMN pingyin_name TEXT ");
        }
        if (!SqlSchemaUtils.columnExists(db, "friends", "pingyin_name_simple")) {
            db.execSQL("ALTER TABLE friends ADD COLUMN pingyin_name_simple TEXT ");
        }
    }

    private void addFollowSingerPinyinColumns(SQLiteDatabase db) {
        if (!SqlSchemaUtils.columnExists(db, "user_follow_singer", "pingyin_name")) {
            db.execSQL("ALTER TABLE user_follow_singer ADD COLUMN pingyin_name TEXT ");
        }
        if (!SqlSchemaUtils.columnExists(db, "user_follow_singer", "pingyin_name_simple")) {
            db.execSQL("ALTER TABLE user_follow_singer ADD COLUMN pingyin_name_simple TEXT ");
        }
    }
}
