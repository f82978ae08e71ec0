/*
 * Creates the music_cloud table, one row per song in a user's cloud list. It holds track and
 * singer names with their pinyin and digit search forms, quality and size data, and upload
 * progress fields that let an upload resume.
 */
package com.zaltatro.framework.database.migration2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class MusicCloudMigration extends BaseMigration {

    public MusicCloudMigration(int version) {
        super("b70ce828-d373-11e7-b1bb-784f43a2fb88", version);
    }

    @Override
    public void migrate(Context context, SQLiteDatabase db) {
        // The upload fields default to 0, so a fresh row reads as not started, not paused, with no
        // error and nothing uploaded. Track, singer and hash columns have no defaults and stay
        // NULL until written.
        String sql = "CREATE TABLE IF NOT EXISTS music_cloud ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"//id
                + "userid INTEGER,"    //用户id
                + "song_id INTEGER,"   //云平台audio_id
                + "cloud_file_id INTEGER,"     //云平台mixsongid
                + "file_name TEXT ," //分组使用filename
                + "track_name TEXT,"   //该歌曲在用户云歌单中的名字
                + "file_hash TEXT,"    //该歌曲的hash
                + "ext TEXT,"  //该歌曲的格式
                + "singer_name TEXT,"  //该歌曲的歌手名字
                + "hash_value TEXT,"  //该歌曲320的hashValue
                + "mix_id INTEGER,"  //该歌曲的mix_id
                + "audio_id INTEGER," //audio_id
                + "file_path TEXT,"
                + "file_size INTEGER," //file_size
                + "time_Len INTEGER," //time_len
                + "song_digit_name TEXT, "//special_otf_name
                + "song_digit_name_simple TEXT, "//special_otf_name
                + "song_pinyin_name TEXT, "//special_name
                + "song_pinyin_name_simple TEXT, "//special_short_name
                + "singer_digit_name TEXT, "//author_otf
                + "singer_digit_name_simple TEXT, "//author_otf_short
                + "singer_pinyin_name TEXT, "//singer_name
                + "singer_pinyin_name_simple TEXT, "//authorName
                + "upload_status INTEGER DEFAULT 0,"   //上传状态
                + "upload_error INTEGER DEFAULT 0,"
                + "upload_net_error_code INTEGER DEFAULT 0,"   //网络请求错误码
                + "is_pause INTEGER DEFAULT 0,"
                + "quality_type INTEGER, "//audio_quality_type
                + "uploaded_length INTEGER DEFAULT 0, "//uploadedLength断点续传记录
                + "upload_host TEXT, "//upload_host
                + "upload_id INTEGER DEFAULT 0, "//upload_id
                + "local_file_hash TEXT, "//本地歌曲的hash
                + "album_id INTEGER DEFAULT 0, "//album_id
                + "album_name TEXT, "//album_name
                + "album_cover TEXT, "//album_cover
                + "new_mix_id INTEGER DEFAULT 0, "//upload_new_mix_id
                + "ext_params TEXT, "//upload_ext_params
                + "disk_fsid TEXT, "//upload_disk_fsid
                + "file_dlink TEXT,"//file_dlink
                + "local_file_id TEXT "//local file id
                + ")";
        // With IF NOT EXISTS, an existing music_cloud table that lacks later columns such as
        // local_file_id is left as is; this class adds no columns to it.
        db.execSQL(sql);
    }
}
