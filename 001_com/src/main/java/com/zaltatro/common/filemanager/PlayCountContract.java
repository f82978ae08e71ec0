package com.zaltatro.common.filemanager;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The playcount table of ViperProvider: one play counter row per file id. Like the provider's
 * other tables, its URI ends with the provider's class name.
 */
public class PlayCountContract implements BaseColumns {

    public static final Uri contentUri = Uri.withAppendedPath(
            Uri.parse("content://com.zaltatro.viper.provider/playcount"), ViperProvider.class.getName());
}
