/*
 * Creates mv_care_list and mv_recent, then asks SqlSchemaUtils to add four columns to mvinfo, a
 * table this class does not create.
 */
package com.zaltatro.framework.database.migration2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zaltatro.framework.database.migration.SqlSchemaUtils;

/**
 * MV关注信息表, Mv浏览记录
 */
public class MvCareListMigration extends BaseMigration {

    public MvCareListMigration(int version) {
        super("4bf4ef36-349a-11e7-a24f-f48e38a6dce6", version);
    }

    @Override
    public void migrate(Context context, SQLiteDatabase db) {
        // The UNIQUE pair keeps one row per user and video, and that row carries several tags
        // OR-ed into mv_tag. A second plain insert of the same pair fails instead of adding a
        // duplicate.
        String sql = "CREATE TABLE IF NOT EXISTS mv_care_list (" +
                     "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                     "loginuser_id INTEGER NOT NULL ," +	// 登录用户id
                     "video_id INTEGER , " + 			// 对应于Mvinfo坐标
                     "mv_tag INTEGER , " + 		   	// 关注为1，缓存为2(废弃), 浏览为3，用一个表能去重进行操作,还可以逐渐叠加类型: 1|2、1|2|4、1|3之类
                     "mv_addtime LONG , " +			// 增加关注时的时间, 缓存的时间,或者获取mv详情的时间
                     "UNIQUE(loginuser_id,video_id)" +
                     ");";
        db.execSQL(sql);

        // mv_recent has no unique key, so the same video can appear in several rows.
        sql = "CREATE TABLE IF NOT EXISTS mv_recent (" +
              "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
              "video_id INTEGER," +
              "hash TEXT COLLATE NOCASE," +
              "recent_time INTEGER" +
              ");";
        db.execSQL(sql);

        ensureMvInfoIndexes(db);
    }

    private void ensureMvInfoIndexes(SQLiteDatabase db) {
        SqlSchemaUtils.addColumnIfMissing(db, "mvinfo", "videoid");
        SqlSchemaUtils.addColumnIfMissing(db, "mvinfo", "img_url");
        SqlSchemaUtils.addColumnIfMissing(db, "mvinfo", "video_type");
        SqlSchemaUtils.addColumnIfMissing(db, "mvinfo", "user_id");
    }
}
