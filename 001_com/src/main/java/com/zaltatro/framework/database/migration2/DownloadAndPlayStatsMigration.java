/*
 * Extends several tables with new columns and creates two tables: the one defined by
 * LocalMusicFeeStatusTable.createTableSql and recent_play_statistics. Each column is added only
 * after columnExists reports it missing. The steps run in the order written, and an exception from
 * any execSQL stops the steps after it.
 */
package com.zaltatro.framework.database.migration2;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zaltatro.framework.database.LocalMusicFeeStatusTable;
import com.zaltatro.framework.database.migration.SqlSchemaUtils;

public class DownloadAndPlayStatsMigration extends BaseMigration {

    public DownloadAndPlayStatsMigration(int version) {
        super("2ec09ee0-6c6e-11e7-9946-f48e38a6dce6", version);
    }

    @Override
    public void migrate(Context context, SQLiteDatabase db) {
        addDownloadErrorCodeColumn(db);
        db.execSQL(LocalMusicFeeStatusTable.createTableSql);
        addDownloadTypeColumn(db);
        addIsPauseColumn(db);
        addRemarkColumn(db);
        addLyricSongHashColumn(db);
        addLastUserManualOperateTimeColumn(db);
        // IF NOT EXISTS keeps a repeated run from failing. play_duration, play_moment and
        // play_status compare case-insensitively through COLLATE NOCASE.
        db.execSQL("CREATE TABLE IF NOT EXISTS recent_play_statistics ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "song_hash TEXT,"  //歌曲hash
                        + "play_duration TEXT COLLATE NOCASE," //播放时长
                        + "play_moment TEXT COLLATE NOCASE,"
                        + "last_play_moment INTEGER," //记录上一次播放时刻的时间
                        + "last_play_status_moment INTEGER,"
                        + "play_status TEXT COLLATE NOCASE);"
        );
    }

    private void addDownloadErrorCodeColumn(SQLiteDatabase db) {
        if (!SqlSchemaUtils.columnExists(db, "downloadtask", "download_error_code")) {
            db.execSQL("ALTER TABLE downloadtask ADD COLUMN download_error_code INTEGER DEFAULT 0");
        }
    }


    /**
     * Same check as the other helpers, written as an early return when downloadtype already
     * exists.
     */
    private void addDownloadTypeColumn(SQLiteDatabase db) {
        String sql = "ALTER TABLE " + "downloadtask" + " ADD COLUMN " + "downloadtype" + " INTEGER DEFAULT 0";
        if(SqlSchemaUtils.columnExists(db, "downloadtask", "downloadtype"))
        {
            return;
        }
        db.execSQL(sql);
    }

    private void addIsPauseColumn(SQLiteDatabase db) {
        String sql = "ALTER TABLE " + "downloadtask" + " ADD COLUMN " + "is_pause" + " INTEGER DEFAULT 0";
        if(SqlSchemaUtils.columnExists(db, "downloadtask", "is_pause"))
        {
            return;
        }
        db.execSQL(sql);
    }

    private void addRemarkColumn(SQLiteDatabase db) {
        if (!SqlSchemaUtils.columnExists(db, "userinfo_relation", "remark")) {
            db.execSQL("ALTER TABLE userinfo_relation ADD COLUMN remark TEXT");
        }
    }

    private void addLyricSongHashColumn(SQLiteDatabase db) {

        if (!SqlSchemaUtils.columnExists(db, "lyriclist", "lyric_song_hash")) {
            db.execSQL("ALTER TABLE lyriclist ADD COLUMN lyric_song_hash TEXT");
        }
    }

    private void addLastUserManualOperateTimeColumn(SQLiteDatabase db) {
        if (!SqlSchemaUtils.columnExists(db, "playlistsong", "last_user_manual_operate_time")) {
            // No default is given, so SQLite fills existing rows with null; the update then sets
            // every row to 0. If the update fails, the error is printed and the column stays.
            db.execSQL("ALTER TABLE playlistsong ADD COLUMN last_user_manual_operate_time INTEGER");
            try {
                ContentValues values = new ContentValues();
                values.put("last_user_manual_operate_time", 0);
                db.update("playlistsong", values, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
