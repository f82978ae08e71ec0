/*
 * Creates the external_disk_music table when it is absent. On a database that already has the
 * table, CREATE TABLE IF NOT EXISTS leaves its columns untouched, so later column additions need
 * their own ALTER.
 */
package com.zaltatro.framework.database.migration2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 外接网盘音乐表
 */
public class ExternalDiskMusicMigration extends BaseMigration {

    public ExternalDiskMusicMigration(int version) {
        super("bbb3bd8f-123c-11ed-93f6-32b49e0fc979", version);

    }

    @Override
    public void migrate(Context context, SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS external_disk_music (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userid INTEGER," +
                "file_name TEXT," +          //文件的路径
                "disk_fs_id TEXT," +        //网盘id
                "file_category INTEGER," +   //文件类型
                "file_size INTEGER," +      //文件大小
                "file_dlink TEXT " +       //下载地址
                ")";
        // This is a single statement, so it stays all-or-nothing without a transaction of its own.
        db.execSQL(sql);
    }
}
