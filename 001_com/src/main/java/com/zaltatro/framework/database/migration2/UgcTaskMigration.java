/*
 * Creates the ugctask upload task table, then makes sure old_server_id is present.
 */
package com.zaltatro.framework.database.migration2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zaltatro.framework.database.migration.SqlSchemaUtils;

public class UgcTaskMigration extends BaseMigration {

    public UgcTaskMigration(int version) {
        super("b7590406-349a-11e7-a24f-f48e38a6dce6", version);
    }

    @Override
    public void migrate(Context context, SQLiteDatabase db) {
        //上传UGC数据库
        createUgcTaskTable(db);
        // The create already lists old_server_id, but IF NOT EXISTS skips a table that predates
        // that column. This check adds the column there with the same -1 default.
        addOldServerIdColumn(db);

    }

    private void createUgcTaskTable(SQLiteDatabase db) {
        // A row inserted with only type and content reads with state 0, progress 0, error_code 0,
        // old_server_id -1 and create_time -1.
        String SQL_CREATE_USER_DOWNLOAD_TABLE =
                "CREATE TABLE  IF NOT EXISTS ugctask ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "type INTEGER DEFAULT 0," +  //参见UgcTask.TYPE_XXXX
                "state INTEGER DEFAULT 0," + //参见UgcTask.TASK_XXXX
                "progress INTEGER DEFAULT 0," +
                "message TEXT," +
                "content TEXT," +
                "user TEXT," +
                "error_code INTEGER DEFAULT 0," +
                "old_server_id INTEGER DEFAULT -1," +
                "create_time INTEGER DEFAULT -1)";

        db.execSQL(SQL_CREATE_USER_DOWNLOAD_TABLE);
    }

    private void addOldServerIdColumn(SQLiteDatabase db) {
        if (!SqlSchemaUtils.columnExists(db, "ugctask", "old_server_id")) {
            db.execSQL("ALTER TABLE ugctask ADD COLUMN old_server_id INTEGER DEFAULT -1 ");
        }
    }
}
