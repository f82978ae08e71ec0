/*
 * Adds an uploadstate column to the download task table and a playedduration column to the
 * recent-play table. Each is added only when SqlSchemaUtils.columnExists reports it missing, so
 * reruns are no-ops.
 */
package com.zaltatro.framework.database.migration2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zaltatro.framework.database.migration.SqlSchemaUtils;

public class DownloadStateColumns extends BaseMigration {

    public DownloadStateColumns(int targetVersion) {
        super("7371f7be-349c-11e7-a24f-f48e38a6dce6", targetVersion);
    }

    @Override
    public void migrate(Context context, SQLiteDatabase db) {
        addDownloadUploadState(db);
        addRecentplayPlayedDuration(db);
    }

    private void addDownloadUploadState(SQLiteDatabase db) {
        if (!SqlSchemaUtils.columnExists(db,"downloadtask","uploadstate")) {
            // DEFAULT 0 gives existing download rows 0 rather than NULL.
            db.execSQL("ALTER TABLE downloadtask ADD COLUMN uploadstate INTEGER DEFAULT 0 ");
        }
    }

    private void addRecentplayPlayedDuration(SQLiteDatabase db) {
        if (!SqlSchemaUtils.columnExists(db,"recentplay","playedduration")) {
            // No default is given, so existing recent-play rows read NULL here until a value is
            // written.
            db.execSQL("ALTER TABLE recentplay ADD COLUMN playedduration INTEGER ");
        }
    }
}
