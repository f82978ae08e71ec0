package com.zaltatro.framework.database;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.filemanager.ViperProvider;

/**
 * The kg_singer_user table of ViperProvider (the singers the user follows). Like the provider's
 * other tables, its URI ends with the provider's class name.
 */
public class KgSingerUserContract implements BaseColumns {

    public static final Uri contentUri = Uri.withAppendedPath(
            Uri.parse("content://com.zaltatro.viper.provider/kg_singer_user"), ViperProvider.class.getName());
}
