/*
 * Supplies the downloadtask table's content URIs and three migrations that each add one column to
 * that table. Each migration is a SqlStatementUpgrade built from a fixed id string, the caller's
 * version, the table and column names and the ALTER statement. Each method returns a new Migration
 * object on every call and keeps no state.
 */
package com.zaltatro.framework.database;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ViperProviderUris;
import com.zaltatro.framework.database.migration2.Migration;
import com.zaltatro.framework.database.migration2.SqlStatementUpgrade;

public class DownloadTaskContract implements BaseColumns, ViperProviderUris {
    public static final String pathSegment = KugouSongsProvider.class.getName();
    public static final Uri baseUri = Uri.parse("content://com.zaltatro.viper.provider/downloadtask");
    public static final Uri contentUri = Uri.withAppendedPath(baseUri, pathSegment);
    public static final Uri authorityUri = Uri.withAppendedPath(rawQueryUri, pathSegment);

    // ******************************************* task_table *****************************

    public final static Migration addSourceHashColumn(final int version) {
        // SQLite fills the new source_hash column with '' in rows that already exist, so readers
        // see an empty string rather than NULL for older tasks.
        return new SqlStatementUpgrade(
                "f6c6acc4-349a-11e7-a24f-f48e38a6dce6", version,
                "downloadtask", "source_hash",
                "ALTER TABLE downloadtask ADD COLUMN source_hash TEXT DEFAULT ''"
        );
    }

    /** The task's fee type (DownloadManager.getFeeStateByInfo), 0 until a fee query sets it. */
    public final static Migration addFeeTypeColumn(final int version) {
        return new SqlStatementUpgrade(
                "3f1c2d6e-9a4b-4c1e-8f52-6d0b7e2a9c41", version,
                "downloadtask", "fee_type",
                "ALTER TABLE downloadtask ADD COLUMN fee_type INTEGER DEFAULT 0"
        );
    }

    public final static Migration addDownloadSongTypeColumn(final int version) {
        // As with source_hash, rows that already exist get '' in downloadsongtype, while fee_type
        // above gives them 0.
        return new SqlStatementUpgrade(
                "b50999cf-7ccc-11eb-9045-e454e89e67d1", version,
                "downloadtask", "downloadsongtype",
                "ALTER TABLE downloadtask ADD COLUMN downloadsongtype TEXT DEFAULT ''"
        );
    }

}
