package com.zaltatro.android.ugc.db;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.framework.database.KugouSongsProvider;

/**
 * Contract for the ugctask table, the user's song upload tasks. The content URI ends in the
 * provider's class name as a path segment, as the other tables of KugouSongsProvider do.
 */
public class UgcTaskContract implements BaseColumns {
    public static final String pathSegment = KugouSongsProvider.class.getName();
    public static final Uri baseUri = Uri.parse("content://com.zaltatro.viper.provider/ugctask");
    public static final Uri contentUri = Uri.withAppendedPath(baseUri, pathSegment);
}
