/*
 * Declares the recent_play_statistics URIs and builds a migration that adds two columns to that
 * table. The migration is an anonymous BaseMigration, not a single-statement upgrade. Its migrate
 * method checks each column with SqlSchemaUtils.columnExists before altering the table.
 */
package com.zaltatro.framework.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ViperProviderUris;
import com.zaltatro.framework.database.migration.SqlSchemaUtils;
import com.zaltatro.framework.database.migration2.BaseMigration;
import com.zaltatro.framework.database.migration2.Migration;

public class RecentPlayStatisticsContract implements BaseColumns, ViperProviderUris {
    public static final String pathSegment = KugouSongsProvider.class.getName();
    public static final Uri baseUri = Uri.parse("content://com.zaltatro.viper.provider/recent_play_statistics");
    public static final Uri contentUri = Uri.withAppendedPath(baseUri, pathSegment);
    public static final Uri authorityUri = Uri.withAppendedPath(rawQueryUri, pathSegment);

    public static Migration createMigration(final int version) {
        return new BaseMigration(
                "32b53ca6-a4de-11e7-b783-d0a637eab4bb", version) {
            @Override
            public void migrate(Context context, SQLiteDatabase db) {
                // Each column is checked on its own, so a database that already has play_status
                // but lacks last_play_status_moment still gets the second column. SQLite has no
                // ADD COLUMN IF NOT EXISTS, and adding a column that is already present fails with
                // a duplicate column error.
                if(!SqlSchemaUtils.columnExists(db, "recent_play_statistics",
                        "play_status")) {
                    db.execSQL("ALTER TABLE recent_play_statistics ADD COLUMN play_status TEXT DEFAULT ''");
                }

                if (!SqlSchemaUtils.columnExists(db, "recent_play_statistics",
                        "last_play_status_moment")) {
                    db.execSQL("ALTER TABLE recent_play_statistics ADD COLUMN last_play_status_moment INTEGER DEFAULT 0");
                }
            }
        };
    }
}
