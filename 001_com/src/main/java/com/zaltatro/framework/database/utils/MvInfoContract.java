package com.zaltatro.framework.database.utils;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ViperProviderUris;
import com.zaltatro.framework.database.KugouSongsProvider;

/**
 * URI-only contract for mvinfo, the MVs kept for songs (MvDao). contentUri ends in the
 * KugouSongsProvider class name, as the other tables' URIs do.
 */
public class MvInfoContract implements BaseColumns, ViperProviderUris {
    public static final String pathSegment = KugouSongsProvider.class.getName();
    public static final Uri baseUri = Uri.parse("content://com.zaltatro.viper.provider/mvinfo");
    public static final Uri contentUri = Uri.withAppendedPath(baseUri, pathSegment);
}
