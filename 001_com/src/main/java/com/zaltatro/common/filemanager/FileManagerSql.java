package com.zaltatro.common.filemanager;

import android.net.Uri;

/**
 * The mvplaycount table of ViperProvider: one play counter row per MV hash, kept like the
 * playcount table keeps one per file id.
 */
public class FileManagerSql {

    public static final String createTableSql = "CREATE TABLE IF NOT EXISTS mvplaycount ("
            + "_id integer PRIMARY KEY AUTOINCREMENT," + "mvhash TEXT UNIQUE," + "playcount integer DEFAULT 0);";

    public static final Uri mvPlayCountUri = Uri.withAppendedPath(
            Uri.parse("content://com.zaltatro.viper.provider/mvplaycount"), ViperProvider.class.getName());
}
