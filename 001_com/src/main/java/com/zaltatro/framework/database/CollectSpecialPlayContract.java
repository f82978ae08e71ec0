/*
 * Declares the content URIs for the collect_special_play table and builds the migration that
 * creates it. Both URIs end in the class name held in pathSegment, with contentUri rooted at this
 * table's base URI and authorityUri at the shared rawQueryUri. createTable wraps one CREATE TABLE
 * statement, tagged with a fixed id string and the caller's version, in a RawSqlMigration.
 */
package com.zaltatro.framework.database;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ViperProviderUris;
import com.zaltatro.framework.database.migration2.Migration;
import com.zaltatro.framework.database.migration2.RawSqlMigration;

import java.util.Collections;

/**
 * 记录用户的创建的歌单播放数量
 */
public class CollectSpecialPlayContract implements BaseColumns, ViperProviderUris {
    public static final String pathSegment = KugouSongsProvider.class.getName();
    public static final Uri baseUri = Uri.parse("content://com.zaltatro.viper.provider/collect_special_play");
    public static final Uri contentUri = Uri.withAppendedPath(baseUri, pathSegment);
    public static final Uri authorityUri = Uri.withAppendedPath(rawQueryUri, pathSegment);

    public static final Migration createTable(final int version) {
        // IF NOT EXISTS makes a rerun harmless but leaves an existing table's columns as they are,
        // so new columns added here would not reach it. COLLATE NOCASE makes comparisons on
        // play_time case-insensitive.
        return new RawSqlMigration(
                "07810d7d-9f04-11e9-9c7c-784f4375330f", version,
                Collections.singletonList(
                        "CREATE TABLE IF NOT EXISTS collect_special_play ("
                        + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                                // 日期
                                + "play_time TEXT COLLATE NOCASE," +
                                "global_id TEXT ," +
                                "special_id TEXT ," +
                                // 查询时间范围——天数
                                "time_cycle INTEGER," +
                                // 在时间段内的播放量
                                "special_count INTEGER," +
                                // 用户创建的歌单的实际播放量
                                "full_count INTEGER" +
                                ");"));
    }
}
