/*
 * Factory methods that each return a Migration for the music_cloud table, tagged with a fixed
 * identifier string and the caller's toVersion. Every migrate body calls
 * SqlSchemaUtils.columnExists before each ALTER TABLE ADD COLUMN. Running a migration on a table
 * that already has the column therefore skips it rather than failing with SQLite's duplicate
 * column error. Columns declared with DEFAULT 0 read as 0 on existing rows, and TEXT columns with
 * no default read as NULL. The URI constants repeat the contract-class pattern for the music_cloud
 * path.
 */
package com.zaltatro.framework.database.musiccloud;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ViperProviderUris;
import com.zaltatro.framework.database.KugouSongsProvider;
import com.zaltatro.framework.database.migration.SqlSchemaUtils;
import com.zaltatro.framework.database.migration2.BaseMigration;
import com.zaltatro.framework.database.migration2.Migration;

public class MusicCloudMigrations implements BaseColumns, ViperProviderUris {

    public static final String PROVIDER_CLASS_NAME = KugouSongsProvider.class.getName();

    /**
     * The content:// style URI for this table
     */
    public static final Uri MUSIC_CLOUD_BASE_URI = Uri.parse("content://com.zaltatro.viper.provider/music_cloud");

    public static final Uri MUSIC_CLOUD_CONTENT_URI = Uri.withAppendedPath(MUSIC_CLOUD_BASE_URI, PROVIDER_CLASS_NAME);

    /**
     * Built on the inherited rawQueryUri rather than the table's base URI.
     */
    public static final Uri MUSIC_CLOUD_ALT_CONTENT_URI = Uri.withAppendedPath(rawQueryUri, PROVIDER_CLASS_NAME);

    /**
     * toVersion is only passed through to BaseMigration, and nothing here checks it.
     */
    public static Migration upgradeExtParams(int toVersion) {
        return new BaseMigration("17f2eb4c-aedc-11ea-9b3c-acde48001122", toVersion) {
            @Override
            public void migrate(Context context, SQLiteDatabase db) {
                if (!SqlSchemaUtils.columnExists(db, "music_cloud", "ext_params")) {
                    db.execSQL("ALTER TABLE music_cloud ADD COLUMN ext_params TEXT ");
                }
            }
        };
    }

    /**
     * Three upload columns, each checked on its own, so a table holding any subset of them gains
     * only the missing ones.
     */
    public static Migration upgradeUploadColumns(int toVersion) {
        return new BaseMigration("0ba91600-049c-11e8-b16b-3417ebc48a57", toVersion) {
            @Override
            public void migrate(Context context, SQLiteDatabase db) {
                if (!SqlSchemaUtils.columnExists(db, "music_cloud", "uploaded_length")) {
                    db.execSQL("ALTER TABLE music_cloud ADD COLUMN uploaded_length INTEGER DEFAULT 0 ");
                }
                if (!SqlSchemaUtils.columnExists(db, "music_cloud", "upload_id")) {
                    db.execSQL("ALTER TABLE music_cloud ADD COLUMN upload_id INTEGER DEFAULT 0 ");
                }
                if (!SqlSchemaUtils.columnExists(db, "music_cloud", "upload_host")) {
                    db.execSQL("ALTER TABLE music_cloud ADD COLUMN upload_host TEXT ");
                }
            }
        };
    }

    /**
     * Existing rows get is_pause 0 from the default.
     */
    public static Migration upgradePauseColumn(int toVersion) {
        return new BaseMigration("6bf05d7d-21dc-11e8-84cf-784f43a2fb88", toVersion) {
            @Override
            public void migrate(Context context, SQLiteDatabase db) {
                if (!SqlSchemaUtils.columnExists(db, "music_cloud", "is_pause")) {
                    db.execSQL("ALTER TABLE music_cloud ADD COLUMN is_pause INTEGER DEFAULT 0 ");
                }
            }
        };
    }


    /**
     * Added without a default, so existing rows hold NULL in local_file_hash.
     */
    public static Migration upgradeLocalFileHash(int toVersion) {
        return new BaseMigration("195858c0-63b9-11e8-97df-3417ebc48a57", toVersion) {
            @Override
            public void migrate(Context context, SQLiteDatabase db) {
                if (!SqlSchemaUtils.columnExists(db, "music_cloud", "local_file_hash")) {
                    db.execSQL("ALTER TABLE music_cloud ADD COLUMN local_file_hash TEXT ");
                }
            }
        };
    }

    public static Migration upgradeFileName(int toVersion) {
        return new BaseMigration("d5ee3bd4-7459-11e8-9ed4-784f43a2fb88", toVersion) {
            @Override
            public void migrate(Context context, SQLiteDatabase db) {
                if (!SqlSchemaUtils.columnExists(db, "music_cloud", "file_name")) {
                    db.execSQL("ALTER TABLE music_cloud ADD COLUMN file_name TEXT ");
                }
            }
        };
    }

    /**
     * Existing rows get new_mix_id 0 from the default.
     */
    public static Migration upgradeNewMixId(int toVersion) {
        return new BaseMigration("49ce4770-1959-11e9-ba3a-e0d55e1fcc3b", toVersion) {
            @Override
            public void migrate(Context context, SQLiteDatabase db) {
                if (!SqlSchemaUtils.columnExists(db, "music_cloud", "new_mix_id")) {
                    db.execSQL("ALTER TABLE music_cloud ADD COLUMN new_mix_id INTEGER DEFAULT 0 ");
                }
            }
        };
    }


    public static Migration upgradeDiskFsid(int toVersion) {
        // Adds disk_fsid, file_dlink and local_file_id as TEXT. The checks are independent, so a
        // table with any of them already present still ends up with all three.
        return new BaseMigration("58a7ae70-1465-11ed-9918-32b49e0fc979",toVersion) {
            @Override
            public void migrate(Context context, SQLiteDatabase db) {
                if (!SqlSchemaUtils.columnExists(db, "music_cloud", "disk_fsid")) {
                    db.execSQL("ALTER TABLE music_cloud ADD COLUMN disk_fsid TEXT ");
                }
                if (!SqlSchemaUtils.columnExists(db, "music_cloud", "file_dlink")) {
                    db.execSQL("ALTER TABLE music_cloud ADD COLUMN file_dlink TEXT ");
                }
                if (!SqlSchemaUtils.columnExists(db, "music_cloud", "local_file_id")) {
                    db.execSQL("ALTER TABLE music_cloud ADD COLUMN local_file_id TEXT ");
                }
            }
        };
    }
}
