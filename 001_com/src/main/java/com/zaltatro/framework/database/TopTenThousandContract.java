/*
 * Declares only the toptenthousand URI constants: contentUri is this table's base URI plus the
 * class name in pathSegment, and authorityUri is the shared rawQueryUri plus that same name.
 */
package com.zaltatro.framework.database;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ViperProviderUris;

public class TopTenThousandContract implements BaseColumns, ViperProviderUris  {
        public static final String pathSegment = KugouSongsProvider.class.getName();
        public static final Uri baseUri = Uri.parse("content://com.zaltatro.viper.provider/toptenthousand");
        public static final Uri contentUri = Uri.withAppendedPath(baseUri, pathSegment);
        public static final Uri authorityUri = Uri.withAppendedPath(rawQueryUri, pathSegment);
}
