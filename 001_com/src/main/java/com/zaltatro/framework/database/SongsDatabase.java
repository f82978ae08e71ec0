/*
 * Holds the content URIs for the songs table's provider and factories for that table's schema
 * migrations. CONTENT_URI is parsed directly, and every other URI appends the provider class name
 * to a base URI. Each factory returns a migration that pairs a constant id string with the
 * caller's number. Most of them add a column only after SqlSchemaUtils.columnExists reports it
 * absent, so running one again changes nothing.
 */
package com.zaltatro.framework.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.annotation.IntRange;

import com.zaltatro.common.database.ProviderConstants;
import com.zaltatro.common.database.ViperProviderUris;
import com.zaltatro.framework.database.contract.ProviderContract.ProviderColumns;
import com.zaltatro.framework.database.migration.SqlSchemaUtils;
import com.zaltatro.framework.database.migration2.SqlStatementUpgrade;

public class SongsDatabase implements ViperProviderUris, ProviderConstants, ProviderColumns {

    /**
     * Serves as the last path segment of the URIs below, so renaming or moving the provider class
     * changes those URIs.
     */
    public static final String PROVIDER_CLASS_NAME = KugouSongsProvider.class.getName();
    public static final Uri CONTENT_URI = Uri.parse("content://com.zaltatro.viper.provider/kugou_songs");
    public static final Uri OPEN_URI = Uri.withAppendedPath(Uri.parse("content://com.zaltatro.viper.provider/open"), PROVIDER_CLASS_NAME);
    public static final Uri END_URI = Uri.withAppendedPath(Uri.parse("content://com.zaltatro.viper.provider/end"), PROVIDER_CLASS_NAME);
    public static final Uri SONGS_PROVIDER_URI = Uri.withAppendedPath(CONTENT_URI, PROVIDER_CLASS_NAME);
    /**
     * rawQueryUri, rawQueryAttachUri and upgradeDbUri are not declared in this class and come from
     * the implemented interfaces.
     */
    public static final Uri RAW_QUERY_URI = Uri.withAppendedPath(rawQueryUri, PROVIDER_CLASS_NAME);
    /** Raw SQL that may join tables of the attached file database. */
    public static final Uri SONGS_OPEN_PATH_URI = Uri.withAppendedPath(rawQueryAttachUri, PROVIDER_CLASS_NAME);
    public static final Uri UPGRADE_DB_URI = Uri.withAppendedPath(upgradeDbUri, PROVIDER_CLASS_NAME);

    public SongsDatabase() {
    }

    public static com.zaltatro.framework.database.migration2.Migration createPublishYearMigration(int paramInt) {
        return new com.zaltatro.framework.database.migration2.BaseMigration("eec32021-824c-11e7-be5f-f8b156cfd763", paramInt) {
            @Override
            public void migrate(Context context, SQLiteDatabase database) {
                // Each column is checked on its own, so a database that already has publish_year
                // but lacks the match-time column still gets the second one.
                if(!SqlSchemaUtils.columnExists(database, "kugou_songs", "publish_year")) {
                    database.execSQL("ALTER TABLE kugou_songs ADD COLUMN publish_year TEXT ");
                }

                if(!SqlSchemaUtils.columnExists(database, "kugou_songs", "publish_year_match_time")) {
                    // With DEFAULT 0, SQLite gives existing rows 0 for the new column, while a
                    // TEXT column added without a default leaves them NULL.
                    database.execSQL("ALTER TABLE kugou_songs ADD COLUMN publish_year_match_time INTEGER DEFAULT 0 ");
                }

            }
        };
    }

    public static com.zaltatro.framework.database.migration2.Migration createLanguageMigration(int paramInt) {
        return new com.zaltatro.framework.database.migration2.BaseMigration("0b001130-c906-11e7-a8db-3417ebc48a57", paramInt) {
            @Override
            public void migrate(Context context, SQLiteDatabase database) {
                // Same pattern as the publish-year migration: the text column and its match-time
                // counter are added independently.
                if(!SqlSchemaUtils.columnExists(database, "kugou_songs", "language")) {
                    database.execSQL("ALTER TABLE kugou_songs ADD COLUMN language TEXT ");
                }

                if(!SqlSchemaUtils.columnExists(database, "kugou_songs", "language_match_time")) {
                    database.execSQL("ALTER TABLE kugou_songs ADD COLUMN language_match_time INTEGER DEFAULT 0 ");
                }

            }
        };
    }

    public static com.zaltatro.framework.database.migration2.Migration createUserSetLanguageMigration(int paramInt) {
        return new com.zaltatro.framework.database.migration2.BaseMigration("95e82cc0-cf4a-11e7-bf4d-3417ebc48a57", paramInt) {
            @Override
            public void migrate(Context context, SQLiteDatabase database) {
                // Both flags follow the check-then-add pattern, so a partly migrated table only
                // gets the missing column.
                if(!SqlSchemaUtils.columnExists(database, "kugou_songs", "is_user_set_language")) {
                    database.execSQL("ALTER TABLE kugou_songs ADD COLUMN is_user_set_language TEXT ");
                }

                if(!SqlSchemaUtils.columnExists(database, "kugou_songs", "is_user_set_publish_year")) {
                    database.execSQL("ALTER TABLE kugou_songs ADD COLUMN is_user_set_publish_year INTEGER DEFAULT 0 ");
                }

            }
        };
    }

    public static com.zaltatro.framework.database.migration2.Migration createAudioIdMigration(int paramInt) {
        return new com.zaltatro.framework.database.migration2.BaseMigration("53bf00bd-da4c-11e7-b0f9-784f43a2fb88", paramInt) {
            @Override
            public void migrate(Context context, SQLiteDatabase database) {
                if(!SqlSchemaUtils.columnExists(database, "kugou_songs", "audio_id")) {
                    // Existing rows read audio_id as 0 after this runs.
                    database.execSQL("ALTER TABLE kugou_songs ADD COLUMN audio_id INTEGER DEFAULT 0 ");
                }

            }
        };
    }

    public static com.zaltatro.framework.database.migration2.Migration createQualityMapMigration(@IntRange(
        from = -9223372036854775808L
    ) int paramInt) {
        // The table, column and statement are handed to SqlStatementUpgrade instead of being
        // written out in an inline migrate body.
        return new SqlStatementUpgrade("95166f86-f04f-11ef-86c7-7486e22986db", paramInt, "kugou_songs", "quality_map", "ALTER TABLE kugou_songs ADD COLUMN quality_map INTEGER DEFAULT 0 ");
    }

    public static com.zaltatro.framework.database.migration2.Migration createImgUrlMigration(int paramInt) {
        return new com.zaltatro.framework.database.migration2.BaseMigration("53bf00bd-da4c-1137-b0f9-784f43a2fbef", paramInt) {
            @Override
            public void migrate(Context context, SQLiteDatabase database) {
                if(!SqlSchemaUtils.columnExists(database, "kugou_songs", "img_url")) {
                    database.execSQL("ALTER TABLE kugou_songs ADD COLUMN img_url TEXT ");
                    // Playlist rows are deleted only in the run that adds img_url; once the column
                    // exists, later runs leave that table untouched.
                    database.execSQL("DELETE FROM kugou_playlists");
                }

            }
        };
    }
}
