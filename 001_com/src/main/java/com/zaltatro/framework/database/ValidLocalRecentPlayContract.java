/*
 * Declares only URI constants for valid_local_recentplay, which ValidLocalRecentPlayDao uses:
 * contentUri for its insert, update, query and delete calls, and authorityUri for the raw select
 * in loadValidRecentPlays.
 */
package com.zaltatro.framework.database;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ViperProviderUris;

/**
 * 维护有效资产表<p/>
 * 有效资产定义如下：<br/>
 * 1、用户在主站的最近播放列表出现过的歌曲<br/>
 * 2、用户自行添加到本地的文件<br/>
 * 3、用户通过蓝牙、usb连接车机播放过的音频和视频<br/>
 */
public class ValidLocalRecentPlayContract implements BaseColumns, ViperProviderUris {

    public static final String pathSegment = KugouSongsProvider.class.getName();
    public static final Uri baseUri = Uri.parse("content://com.zaltatro.viper.provider/valid_local_recentplay");
    public static final Uri contentUri = Uri.withAppendedPath(baseUri, pathSegment);
    public static final Uri authorityUri = Uri.withAppendedPath(rawQueryUri, pathSegment);
}
