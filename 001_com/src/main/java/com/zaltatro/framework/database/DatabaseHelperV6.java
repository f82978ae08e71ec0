package com.zaltatro.framework.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaltatro.framework.database.old.DatabaseHelperV4;

/**
 * Opens kugou_music_phone_v6.db, the database of KugouMusicProvider and the source that
 * KugouSongsProvider moves into v7. Its schema is the v4 one (DatabaseHelperV4) plus the tables
 * that came after it, which upgradeSix adds; their columns are the ones the providers copy and
 * read.
 */
public class DatabaseHelperV6 extends SQLiteOpenHelper {
    private final Context context;

    public DatabaseHelperV6(Context context) {
        super(context, "kugou_music_phone_v6.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        new DatabaseHelperV4(context).onCreate(db);
        upgradeSix(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        upgradeSix(db);
    }

    /** A newer file keeps its schema, as DatabaseHelperV4 does. */
    @Override
    @SuppressLint({"Override"})
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Adds the tables that v6 has beyond the v4 schema, where they are missing. KugouMusicProvider
     * runs it on a v4 file too, before copying that file's kugou_application_focus_portion.
     */
    public void upgradeSix(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_playlist_operate ("
                + "_id INTEGER PRIMARY KEY," + "type INTEGER," + "songId INTEGER,"
                + "localListId INTEGER," + "serverListId INTEGER," + "playlistName TEXT,"
                + "hashValue TEXT," + "duration INTEGER," + "size INTEGER," + "weight INTEGER,"
                + "bitrate INTEGER," + "displayName TEXT," + "extname TEXT," + "fileID INTEGER,"
                + "listVersion INTEGER," + "add_date INTEGER," + "modified_date INTEGER,"
                + "useraccount TEXT," + "status INTEGER DEFAULT 0);");
        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_alarms ("
                + "_id INTEGER PRIMARY KEY," + "hour INTEGER," + "minutes INTEGER,"
                + "days_of_week INTEGER," + "alarm_time INTEGER," + "enabled INTEGER,"
                + "vibrate INTEGER," + "message TEXT," + "alert TEXT," + "times INTEGER,"
                + "interval INTEGER," + "add_date INTEGER," + "modified_date INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_artist_follow ("
                + "_id INTEGER PRIMARY KEY," + "artist_name TEXT," + "artist_id INTEGER,"
                + "artist_img_url TEXT," + "artist_song_count INTEGER," + "artist_mv_count INTEGER,"
                + "artist_album_count INTEGER," + "add_date INTEGER," + "modified_date INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS kguou_subscribe ("
                + "_id INTEGER PRIMARY KEY," + "depend_id INTEGER," + "depend_type INTEGER,"
                + "depend_extend_id INTEGER," + "title TEXT," + "list_image_url TEXT,"
                + "detail_image_url TEXT," + "add_date INTEGER," + "modified_date INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_full_screen_avatar ("
                + "_id INTEGER PRIMARY KEY," + "artist_name TEXT," + "author_id INTEGER DEFAULT 0,"
                + "show_mode INTEGER," + "last_download_time INTEGER," + "small_avatar_lastDown INTEGER,"
                + "small_avatar_url TEXT," + "avatar_down_num INTEGER," + "add_date INTEGER,"
                + "modified_date INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_third_download_song ("
                + "_id INTEGER PRIMARY KEY," + "add_date INTEGER," + "modified_date INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_application_focus_portion ("
                + "_id INTEGER PRIMARY KEY," + "_type INTEGER," + "visibility INTEGER,"
                + "play_status INTEGER," + "_from INTEGER," + "is_next INTEGER,"
                + "elapse_time BIGINT," + "add_date INTEGER," + "modified_date INTEGER);");
    }
}
