/*
 * Declares the recentplaylist URIs and two migrations for that table: one creates it with every
 * column, including musiclib_id, and one adds musiclib_id alone. Both carry a fixed id string and
 * the caller's version. The creating one is a RawSqlMigration wrapping a single statement. The
 * adding one is a SqlStatementUpgrade given the table, column and ALTER statement.
 */
package com.zaltatro.framework.database;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ViperProviderUris;
import com.zaltatro.framework.database.migration2.Migration;
import com.zaltatro.framework.database.migration2.RawSqlMigration;
import com.zaltatro.framework.database.migration2.SqlStatementUpgrade;

import java.util.Collections;

public class RecentPlaylistContract implements BaseColumns, ViperProviderUris {
    public static final String pathSegment = KugouSongsProvider.class.getName();
    public static final Uri baseUri = Uri.parse("content://com.zaltatro.viper.provider/recentplaylist");
    /**
     * For example, ".../recentplaylist/com.zaltatro.framework.database.KugouSongsProvider".
     */
    public static final Uri contentUri = Uri.withAppendedPath(baseUri, pathSegment);
    public static final Uri authorityUri = Uri.withAppendedPath(rawQueryUri, pathSegment);

    public final static Migration createTable(final int version) {
        // IF NOT EXISTS skips this statement when the table is already present, even if that table
        // lacks columns listed here. list_id, special_id and user_id are plain INTEGER columns
        // with no uniqueness constraint, so nothing in the schema stops two rows from holding the
        // same list_id.
        return new RawSqlMigration(
                "91a7718e-349a-11e7-a24f-f48e38a6dce6", version,
                Collections.singletonList(
                        "CREATE TABLE IF NOT EXISTS recentplaylist ("
                                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                                + "global_id TEXT,list_id INTEGER," +
                                "list_count INTEGER," +
                                "lastplaytime INTEGER," +
                                "special_id INTEGER," +
                                "list_type INTEGER," +
                                "list_source INTEGER," +
                                "source_type INTEGER," +
                                "user_id INTEGER," +
                                "list_user_id INTEGER," +
                                "is_album INTEGER," +
                                "singer_name TEXT," +
                                "list_img TEXT," +
                                "list_name TEXT," +
                                "musiclib_id INTEGER" +
                                ");"));
    }

    public final static Migration addMusiclibIdColumn(final int version) {
        // CREATE TABLE IF NOT EXISTS leaves an existing table untouched, so this statement is what
        // gives a table created without musiclib_id that column. Rows that already exist get 0 in
        // it.
        return new SqlStatementUpgrade(
                "7f276fc6-349c-11e7-a24f-f48e38a6dce6", version,
                "recentplaylist", "musiclib_id",
                "ALTER TABLE recentplaylist ADD COLUMN musiclib_id INTEGER DEFAULT 0"
        );
    }
}
