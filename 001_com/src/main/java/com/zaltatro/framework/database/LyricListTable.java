/*
 * Names the lyriclist table's content URIs and the migration that creates the table. Every URI
 * ends in the provider class's name, and LyricListDao reaches the table through contentUri.
 */
package com.zaltatro.framework.database;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ViperProviderUris;
import com.zaltatro.framework.database.migration2.Migration;
import com.zaltatro.framework.database.migration2.RawSqlMigration;

import java.util.Collections;

public class LyricListTable implements BaseColumns, ViperProviderUris {
    public static final String pathSegment = KugouSongsProvider.class.getName();
    public static final Uri baseUri = Uri.parse("content://com.zaltatro.viper.provider/lyriclist");
    public static final Uri openUri = Uri.withAppendedPath(Uri.parse("content://com.zaltatro.viper.provider/open"), pathSegment);
    public static final Uri endUri = Uri.withAppendedPath(Uri.parse("content://com.zaltatro.viper.provider/end"), pathSegment);
    public static final Uri contentUri = Uri.withAppendedPath(baseUri, pathSegment);
    public static final Uri updateUri = Uri.withAppendedPath(ViperProviderUris.rawQueryUri, pathSegment);
    public static final Uri queryUri = Uri.withAppendedPath(ViperProviderUris.upgradeDbUri, pathSegment);

    public static Migration createUpgrade(int i) {
        // A single CREATE TABLE IF NOT EXISTS statement, so running this step on a database that
        // already has the table changes nothing. These are the columns LyricListDao reads with
        // getColumnIndexOrThrow, so dropping or renaming one makes its lookups return null.
        return new RawSqlMigration("f4bdf7d8-349b-11e7-a24f-f48e38a6dce6", i, Collections.singletonList("CREATE TABLE IF NOT EXISTS lyriclist (_id INTEGER PRIMARY KEY AUTOINCREMENT,lyric_id INTEGER,default_offset INTEGER,is_user_set INTEGER,lyric_audit_status INTEGER,lyric_upload_status INTEGER,is_user_closed INTEGER,lyric_file_name TEXT,last_download_time TEXT,recommend_heat TEXT,lyric_user_id LONG,lyric_user_nick_name TEXT,lyric_user_date INTEGER,lyric_user_nick_avatar TEXT,lyric_song_hash TEXT,lyric_song_name TEXT,lyric_song_duration LONG,lyric_song_display_name TEXT,lyric_artist_name TEXT);"));
    }
}
