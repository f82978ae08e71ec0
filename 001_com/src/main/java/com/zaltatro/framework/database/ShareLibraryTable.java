/*
 * Creates the sharelibrary table from a list of column definitions joined with commas. Instances
 * come only from the create factory, since the constructor is private, and they hold no state.
 */
package com.zaltatro.framework.database;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zaltatro.common.utils.DebugLog;

/**
 * 共享库表
 */

public class ShareLibraryTable {

    private ShareLibraryTable() {

    }

    public static ShareLibraryTable create() {
        return new ShareLibraryTable();
    }

    public void createShareLibraryTable(SQLiteDatabase db) {
        DebugLog.info("P2PShare", "checkFixShareLibrary");

        // 所列字段
        final String[] columns = {
                "_id" + " integer PRIMARY KEY AUTOINCREMENT",
                /*完整路径*/        "filepath" + " text UNIQUE not null",
                /*单位bytes*/      "filesize" + " integer check(filesize>0)",
                /*文件id*/         "fileid" + " integer default 0",
                /*文件hash码*/     "filehash" + " text not null",
                /*父目录*/         "parentpath" + " text not null",
                /*文件最后修改时间单位毫秒*/"lastmodified" + " integer default 0",
                "count" + " integer default 0",
                /*此次修改时间*/    "updatetime" + " integer default 0",
                "updatestate" + " boolean default false",
                /*计算SHA256标记*/ "hashattr" + " text"
        };

        // IF NOT EXISTS leaves an existing table unchanged, so new entries in columns never reach
        // it. The UNIQUE filepath rejects a second row with the same path. The filesize CHECK
        // rejects zero or negative sizes but, as SQLite checks go, still lets NULL through.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + "sharelibrary"
                + " (" + TextUtils.join(", ", columns) + ")");
    }
}
