package com.zaltatro.framework.database;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.framework.database.migration2.Migration;
import com.zaltatro.framework.database.migration2.RawSqlMigration;

import java.util.Collections;

/**
 * Contract for the errormusic table. The content URI ends in the provider's class name as a path
 * segment, as the other tables of KugouSongsProvider do.
 */
public class ErrorMusicContract implements BaseColumns {
    public static final String pathSegment = KugouSongsProvider.class.getName();
    public static final Uri baseUri = Uri.parse("content://com.zaltatro.viper.provider/errormusic");
    public static final Uri contentUri = Uri.withAppendedPath(baseUri, pathSegment);

    /** Creates the table where an older database lacks it. */
    public static Migration createTable(int version) {
        return new RawSqlMigration("773d8a0d-69ef-4d78-8110-b7f7494614a2", version, Collections.singletonList(
                "CREATE TABLE IF NOT EXISTS errormusic (_id INTEGER PRIMARY KEY AUTOINCREMENT,error_hash TEXT,correct_hash TEXT)"));
    }
}
