/*
 * Declares the lyricscanstatus table's content URIs and the migration that creates the table with
 * a hash and a status column.
 */
package com.zaltatro.framework.database;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ViperProviderUris;
import com.zaltatro.framework.database.migration2.Migration;
import com.zaltatro.framework.database.migration2.RawSqlMigration;

import java.util.Collections;

public class LyricScanStatusTable implements BaseColumns, ViperProviderUris {
    public static final String pathSegment = KugouSongsProvider.class.getName();
    public static final Uri baseUri = Uri.parse("content://com.zaltatro.viper.provider/lyricscanstatus");
    public static final Uri contentUri = Uri.withAppendedPath(baseUri, pathSegment);
    public static final Uri endUri = Uri.withAppendedPath(ViperProviderUris.rawQueryUri, pathSegment);

    public static final Migration createUpgrade(int i) {
        // The table has no unique constraint on hash, so repeated inserts for one song add more
        // rows; LyricScanStatusDao.findAll keeps only the last one it reads for each hash.
        return new RawSqlMigration("01eef96e-be0f-11e7-b757-60030891d77e", i, Collections.singletonList("CREATE TABLE IF NOT EXISTS lyricscanstatus (_id INTEGER PRIMARY KEY AUTOINCREMENT,hash TEXT,status INTEGER);"));
    }
}
