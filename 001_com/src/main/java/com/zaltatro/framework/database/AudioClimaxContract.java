package com.zaltatro.framework.database;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.framework.database.migration2.Migration;
import com.zaltatro.framework.database.migration2.RawSqlMigration;

import java.util.Collections;

/**
 * Contract for the audioclimax table. The content URI ends in the provider's class name as a path
 * segment, as the other tables of KugouSongsProvider do.
 */
public class AudioClimaxContract implements BaseColumns {
    public static final String pathSegment = KugouSongsProvider.class.getName();
    public static final Uri baseUri = Uri.parse("content://com.zaltatro.viper.provider/audioclimax");
    public static final Uri contentUri = Uri.withAppendedPath(baseUri, pathSegment);

    /** Creates the table where an older database lacks it. */
    public static Migration createTable(int version) {
        return new RawSqlMigration("077f9d02-8634-4d90-a273-0c36db205f17", version, Collections.singletonList(
                "CREATE TABLE IF NOT EXISTS audioclimax (_id INTEGER PRIMARY KEY AUTOINCREMENT,hash TEXT,audio_id INTEGER,"
                        + "start_time LONG,end_time LONG,add_time LONG)"));
    }
}
