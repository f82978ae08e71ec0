/*
 * Creates the sharelibrary table if it is absent; a rerun leaves an existing table untouched.
 */
package com.zaltatro.framework.database.migration2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 创建预分享的资源库
 */

public class ShareLibraryTable extends BaseMigration {

    public ShareLibraryTable(int targetVersion) {
        super("3d85ffb1-9b43-4444-8e04-b063b258d8ee", targetVersion);
    }

    @Override
    public void migrate(Context context, SQLiteDatabase db) {
        // filepath must be present and unique, and filesize must be above 0. A zero-byte file row
        // is rejected by the CHECK, while a NULL filesize passes it.
        String mNativeSql = "CREATE TABLE IF NOT EXISTS sharelibrary (_id integer PRIMARY KEY AUTOINCREMENT, filepath text UNIQUE not null, filesize integer check(filesize>0), fileid integer default 0, filehash text not null, parentpath text not null, lastmodified integer default 0, count integer default 0, updatetime integer default 0, updatestate boolean default false, hashattr text)";
        db.execSQL(mNativeSql);
    }
}
