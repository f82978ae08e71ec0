/*
 * Adds a TEXT global_id column to three playlist tables when it is missing. Separately, it answers
 * whether the playlist content provider exposes that column. migrate records a failure in the
 * static globalIdAdded flag and rethrows it as an SQLiteException. hasGlobalIdColumn queries the
 * provider only while globalIdCache is null, then keeps returning the stored answer.
 */
package com.zaltatro.framework.database.migration2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.service.ErrorLogger;
import com.zaltatro.framework.database.SongProviderUris;
import com.zaltatro.framework.database.migration.SqlSchemaUtils;
import com.tencent.qmethod.pandoraex.monitor.ContactsMonitor;

public class GlobalIdMigration extends BaseMigration {
    public GlobalIdMigration(int version) {
        super("398b4d5e-1cfd-11f1-be20-02818511629a", version);
    }

    /**
     * Starts true, and only a failed migrate sets it to false; nothing here sets it back.
     */
    public static boolean globalIdAdded = true;

    @Override
    public void migrate(Context context, SQLiteDatabase db) {
        String[][] entries = {
                {"kugou_playlists", "global_id"},
                {"recentplaylist", "global_id"},
                {"kugou_playlist_operate", "global_id"}};
        // String.format fills %1$s with the table name and %2$s with the column name.
        String sqlAddColumn = "ALTER TABLE %1$s ADD COLUMN %2$s TEXT ";
        try {
            addColumnsIfMissing(db, entries, sqlAddColumn);
        } catch (Exception e) {
            globalIdAdded = false;
            // Wrapping the error keeps the failure visible to the migration caller, with the
            // original exception as its cause.
            throw new SQLiteException("add global id error", e);
        }
    }

    /**
     * Columns are added one table at a time, so a failure part way leaves the earlier tables
     * altered. A rerun skips those through columnExists.
     */
    public void addColumnsIfMissing(SQLiteDatabase db, String[][] entries, String sqlAddColumn) {
        for (String[] entry : entries) {
            String tableName = entry[0];
            String columnName = entry[1];
            if (!SqlSchemaUtils.columnExists(db, tableName, columnName)) {
                db.execSQL(String.format(sqlAddColumn, new Object[] {tableName, columnName}));
            }
        }
    }

    /**
     * Null means the provider has not been checked yet.
     */
    public static Boolean globalIdCache;

    /**
     * 数据库是否添加了global_Id列
     */
    public static boolean hasGlobalIdColumn() {
        if (globalIdCache == null) {
            boolean hasColumn = false;
            Cursor cursor = null;
            try {
                // The projection asks only for global_id. If the query throws, the error is
                // reported and hasColumn stays false.
                cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), SongProviderUris.PLAYLIST_URI, new String[]{
                        "global_id"}, null, null, null);
                if ((cursor != null) && (cursor.getColumnIndex("global_id") > -1)) {
                    hasColumn = true;
                }
            } catch (Exception e) {
                ErrorLogger.report(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // A false result caused by an error is cached as well, so the check is not retried
            // while the cache holds it.
            globalIdCache = hasColumn;
        }
        return globalIdCache.booleanValue();
    }
}
