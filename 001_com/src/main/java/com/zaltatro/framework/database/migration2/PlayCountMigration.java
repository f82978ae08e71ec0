/*
 * Creates the playcount table and the table defined by FileManagerSql, then adds iscover to
 * downloadtask when that column is missing.
 */
package com.zaltatro.framework.database.migration2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zaltatro.common.filemanager.FileManagerSql;
import com.zaltatro.framework.database.migration.SqlSchemaUtils;

public class PlayCountMigration extends BaseMigration {

    public PlayCountMigration(int version) {
        super("68a55896-349a-11e7-a24f-f48e38a6dce6", version);
    }

    @Override
    public void migrate(Context context, SQLiteDatabase db) {
        //播放计数sql
        String create_playcount = "CREATE TABLE IF NOT EXISTS playcount (_id integer PRIMARY KEY AUTOINCREMENT,fileid integer UNIQUE,playcount integer DEFAULT 0);";
        // fileid is UNIQUE, so each file has at most one counter row, and a new row starts its
        // count at 0.
        db.execSQL(create_playcount);
        db.execSQL(FileManagerSql.createTableSql);

        addIscoverColumn(db);
    }

    private void addIscoverColumn(SQLiteDatabase db) {
        // No default is given, so existing tasks read iscover as NULL.
        if(!SqlSchemaUtils.columnExists(db, "downloadtask", "iscover"))
            db.execSQL("ALTER TABLE downloadtask ADD COLUMN iscover INTEGER ");
    }
}
