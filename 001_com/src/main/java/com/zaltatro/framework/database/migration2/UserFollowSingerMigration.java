/*
 * Adds an add_time column to userinfo_relation, setting existing rows to 0. It then creates
 * user_follow_singer, which holds one row per user and singer pair. The column step runs first,
 * and the two steps touch different tables.
 */
package com.zaltatro.framework.database.migration2;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zaltatro.framework.database.migration.SqlSchemaUtils;

public class UserFollowSingerMigration extends BaseMigration {
    public UserFollowSingerMigration(int version) {
        super("1746cdce-349d-11e7-a24f-f48e38a6dce6", version);
    }

    @Override
    public void migrate(Context context, SQLiteDatabase db) {
        addAddTimeColumn(db);
        // The NOT NULL columns make an insert that lacks singer_name, singer_pic or singer_addtime
        // fail. UNIQUE(user_id, singer_id) rejects a plain insert of a second follow of the same
        // singer by the same user.
        db.execSQL("CREATE TABLE IF NOT EXISTS user_follow_singer (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "user_id INTEGER NOT NULL ," +
                "singer_id LONG NOT NULL ," +
                "singer_name TEXT NOT NULL ," +
                "singer_pic TEXT NOT NULL," +
                "pingyin_name TEXT ," +
                "pingyin_name_simple TEXT ," +
                "singer_addtime LONG NOT NULL," +
                "singer_fans_num LONG," +
                "singer_user_id INTEGER," +
                "UNIQUE(user_id, singer_id)" +
                ");");
    }

    /**
     * 为 userinfo_relation 表添加 add_time 列，并将已有记录置为 0
     * 
     * @param db
     */
    private void addAddTimeColumn(SQLiteDatabase db) {
        boolean isAddTimeExists = SqlSchemaUtils.columnExists(db, "userinfo_relation", "add_time");
        if (!isAddTimeExists) {
            db.execSQL("ALTER TABLE userinfo_relation ADD COLUMN add_time LONG");
            // The update runs only right after the column is added, so a rerun does not reset
            // stored times. If the update fails, the column stays with NULL values and the
            // migration goes on.
            try {
                ContentValues cv = new ContentValues();
                // The value is given as the string "0". The LONG column has NUMERIC affinity, so
                // SQLite stores it as the integer 0.
                cv.put("add_time", "0");
                db.update("userinfo_relation", cv, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
