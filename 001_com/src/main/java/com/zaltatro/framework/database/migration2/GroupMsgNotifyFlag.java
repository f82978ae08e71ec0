/*
 * Rewrites the notify flag from 0 to 2 in the message setting table, and does nothing when that
 * column is absent.
 */
package com.zaltatro.framework.database.migration2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zaltatro.framework.database.migration.SqlSchemaUtils;

public class GroupMsgNotifyFlag extends BaseMigration {
    public GroupMsgNotifyFlag(int targetVersion) {
        super("c1826c33-86df-11e7-945c-a4d18cc3d86e",targetVersion);
    }

    @Override
    public void migrate(Context context, SQLiteDatabase db) {
        if (SqlSchemaUtils.columnExists(db,"msg_setting","group_msg_notify_flag")) {
            // The quoted '0' and '2' are converted to integers when compared against or stored in
            // the INTEGER column. A row with 0 becomes 2, while rows with -1 or 1 stay as they
            // are.
            String modifyDatabaseStateSql = "UPDATE msg_setting SET group_msg_notify_flag = '2' WHERE group_msg_notify_flag = '0'";
            db.execSQL(modifyDatabaseStateSql);
        }
    }
}
