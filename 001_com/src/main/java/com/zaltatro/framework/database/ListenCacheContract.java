package com.zaltatro.framework.database;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract for the listencache table. The content URI ends in the provider's class name as a path
 * segment, as the other tables of KugouSongsProvider do.
 */
public class ListenCacheContract implements BaseColumns {
    public static final String pathSegment = KugouSongsProvider.class.getName();
    public static final Uri baseUri = Uri.parse("content://com.zaltatro.viper.provider/listencache");
    public static final Uri contentUri = Uri.withAppendedPath(baseUri, pathSegment);
}
