/*
 * Defines the album_avatar table: its provider URI and the migration that creates it. The table
 * URI adds the songs provider's class name as a last path segment to the base URI, the same
 * pattern ProviderContract uses for its tables.
 */
package com.zaltatro.framework.database.album;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ViperProviderUris;
import com.zaltatro.framework.database.KugouSongsProvider;
import com.zaltatro.framework.database.migration2.Migration;
import com.zaltatro.framework.database.migration2.RawSqlMigration;

import java.util.Collections;

public class AlbumAvatarTable implements BaseColumns, ViperProviderUris {
    public static final Uri albumAvatarUri = Uri.parse("content://com.zaltatro.viper.provider/album_avatar");
    public static final Uri albumAvatarTableUri = Uri.withAppendedPath(albumAvatarUri, KugouSongsProvider.class.getName());

    /**
     * The migration id is fixed and the version comes from the caller. IF NOT EXISTS lets the
     * statement run against a database that already has the table without failing.
     */
    public static final Migration createAlbumAvatarTable(int version) {
        return new RawSqlMigration("a50bbca4-3499-11e7-a24f-f48e38a6dce6", version, Collections.singletonList("CREATE TABLE IF NOT EXISTS album_avatar (_id INTEGER PRIMARY KEY AUTOINCREMENT,album_id INTEGER,avatar_num INTEGER,album_down_time INTEGER)"));
    }
}
