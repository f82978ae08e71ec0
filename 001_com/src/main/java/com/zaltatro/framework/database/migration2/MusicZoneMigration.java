/*
 * Creates the musiczone table when it is missing. Its columns hold comment, file, user and list
 * ids, the dynamic user and type, user display fields, and TEXT music, stat and user_extra_info
 * values.
 */
package com.zaltatro.framework.database.migration2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 创建 musiczone 表
 */
public class MusicZoneMigration extends BaseMigration {
    public MusicZoneMigration(int version) {
        super("657ac9b0-8d52-11e7-9354-f8b156d63b22", version);
    }

    @Override
    public void migrate(Context context, SQLiteDatabase db) {
        // The table has no UNIQUE constraint apart from the primary key, so inserting the same
        // commentid twice produces two separate rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS musiczone (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "commentid INTEGER," +
                "fileid INTEGER," +
                "userid INTEGER," +
                "listid INTEGER," +
                "dynamic_userid INTEGER," +
                "dynamic_type INTEGER," +
                "sex INTEGER," +
                "username TEXT," +
                "userpic TEXT," +
                "collect_time TEXT," +
                "comment TEXT," +
                "music TEXT," +
                "stat TEXT," +
                "user_extra_info TEXT" + ");");
    }
}
