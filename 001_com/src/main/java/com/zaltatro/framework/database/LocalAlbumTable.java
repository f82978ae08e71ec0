/*
 * Holds the content URIs for the localalbum table and the migration that adds its publishtime
 * column. Each URI appends the provider class's name as a final path segment to a base URI, so
 * callers and the provider build addresses the same way.
 */
package com.zaltatro.framework.database;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ViperProviderUris;
import com.zaltatro.framework.database.migration2.Migration;
import com.zaltatro.framework.database.migration2.SqlStatementUpgrade;

public class LocalAlbumTable implements BaseColumns, ViperProviderUris {
    public static final String pathSegment = KugouSongsProvider.class.getName();

    public static final Uri baseUri = Uri.parse("content://com.zaltatro.viper.provider/localalbum");
    public static final Uri openUri = Uri.withAppendedPath(Uri.parse("content://com.zaltatro.viper.provider/open"), pathSegment);
    public static final Uri endUri = Uri.withAppendedPath(Uri.parse("content://com.zaltatro.viper.provider/end"), pathSegment);
    public static final Uri contentUri = Uri.withAppendedPath(baseUri, pathSegment);
    public static final Uri updateUri = Uri.withAppendedPath(ViperProviderUris.rawQueryUri, pathSegment);
    public static final Uri queryUri = Uri.withAppendedPath(ViperProviderUris.upgradeDbUri, pathSegment);

    /**
     * Builds the step that runs the ALTER TABLE adding publishtime as a text column. The argument
     * i is passed through unchanged, and the fixed id string identifies this step.
     */
    public static final Migration createUpgrade(int i) {
        return new SqlStatementUpgrade("ddca9d20-349a-11e7-a24f-f48e38a6dce6", i, "localalbum", "publishtime", "ALTER TABLE localalbum ADD COLUMN publishtime text ");
    }
}
