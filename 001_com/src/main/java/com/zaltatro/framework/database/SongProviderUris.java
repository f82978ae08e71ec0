package com.zaltatro.framework.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ViperProviderUris;
import com.zaltatro.framework.database.migration.SqlSchemaUtils;
import com.zaltatro.framework.database.migration2.BaseMigration;
import com.zaltatro.framework.database.migration2.Migration;

/**
 * URIs of the song provider's playlist table (kugou_playlists) and of its raw queries, which end
 * with the provider class name as the other tables' URIs do.
 */
public class SongProviderUris implements BaseColumns, ViperProviderUris {
    public static final String PROVIDER_CLASS_NAME = KugouSongsProvider.class.getName();

    public static final Uri contentUri = Uri.parse("content://com.zaltatro.viper.provider/kugou_playlists");
    /** The playlist table; ProviderContract.appendStatisticsId adds a row id to it. */
    public static final Uri PLAYLIST_BASE_URI = contentUri;
    public static final Uri PLAYLIST_URI = Uri.withAppendedPath(contentUri, PROVIDER_CLASS_NAME);
    /** Raw SQL over the song provider's database, such as playlists joined with their songs. */
    public static final Uri RAW_QUERY_URI = Uri.withAppendedPath(rawQueryUri, PROVIDER_CLASS_NAME);
    public static final Uri PLAYLIST_JOIN_URI = RAW_QUERY_URI;

    /**
     * Adds the hi-res and super quality columns to kugou_songs where an older database lacks
     * them; re-running it changes nothing.
     */
    public static Migration createResHashMigration(int version) {
        return new BaseMigration("8e67692e-4a0c-40fc-bae9-d0b4070ac1a5", version) {
            @Override
            public void migrate(Context context, SQLiteDatabase database) {
                String[][] columns = {{"RES_HASH", "TEXT"}, {"RES_SIZE", "INTEGER"}, {"RES_DURATION", "INTEGER"},
                        {"RES_BITRATE", "INTEGER"}, {"SUPER_HASH", "TEXT"}, {"SUPER_SIZE", "INTEGER"},
                        {"SUPER_DURATION", "INTEGER"}, {"SUPER_BITRATE", "INTEGER"}};
                for (String[] column : columns) {
                    if (!SqlSchemaUtils.columnExists(database, "kugou_songs", column[0])) {
                        database.execSQL("ALTER TABLE kugou_songs ADD COLUMN " + column[0] + " " + column[1]);
                    }
                }
            }
        };
    }
}
