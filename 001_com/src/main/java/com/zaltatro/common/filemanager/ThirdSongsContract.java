package com.zaltatro.common.filemanager;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The third_songs table of ViperProvider: each row maps an old song hash to its new one (is_third
 * marks a third-party song, which has none). Like the provider's other tables, its URI ends with
 * the provider's class name.
 */
public class ThirdSongsContract implements BaseColumns {

    public static final Uri CONTENT_URI = Uri.withAppendedPath(
            Uri.parse("content://com.zaltatro.viper.provider/third_songs"), ViperProvider.class.getName());
}
