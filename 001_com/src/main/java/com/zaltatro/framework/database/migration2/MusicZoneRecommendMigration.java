/*
 * Creates the musiczone_recommend table for recommended works when it is missing. It stores editor
 * profile fields, JSON text for the music and similar songs, and sort and follow state.
 */
package com.zaltatro.framework.database.migration2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class MusicZoneRecommendMigration extends BaseMigration {

    public MusicZoneRecommendMigration(int version) {
        super("8842eb20-df0b-11e7-a6b3-3417ebc90559", version);
    }

    @Override
    public void migrate(Context context, SQLiteDatabase db) {
        // recommend_offset, follow_type and sid default to 0, so a row inserted without them sorts
        // at offset 0 and reads as not followed. collect_time is TEXT rather than an integer time.
        String sql = "CREATE TABLE IF NOT EXISTS musiczone_recommend (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                     "fileid INTEGER," +         //作品id, 在作品没有发表之前没有值
                     "userid INTEGER," +		//作品创建人id
                     "dynamic_userid INTEGER," +	//编辑者id,一般情况跟 userid 相同
                     "dynamic_type INTEGER," +	//作品编辑者类型 :0-用户；1-明星
                     "sex INTEGER," +			//作品编辑者性别
                     "username TEXT," +			//作品编辑者昵称
                     "userpic TEXT," +			//作品编辑者头像
                     "collect_time TEXT," +
                     "music TEXT," +			//作品创建时使用的音乐，json 串
                     "recommend_offset INTEGER DEFAULT 0," +//排序偏移量
                     "stat TEXT," +
                     "follow_type INTEGER DEFAULT 0," +	//0-未关注；1-已关注；2-已关注并且喜欢
                     "similar TEXT," + 			//相似歌曲信息, json格式
                     "user_extra_info TEXT," +		//1-vip, 2-歌手；3-乐手；4-明星
                     "origin_music_Hash TEXT," +
                     "sid INTEGER DEFAULT 0" +
                     ");";
        db.execSQL(sql);
    }
}
