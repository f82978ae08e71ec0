/*
 * Content URIs for the fee listen-part table: the provider class's full name is appended as a path
 * segment to the base content URI and to the inherited rawQueryUri.
 */
package com.zaltatro.framework.musicfees.listenpart;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ViperProviderUris;
import com.zaltatro.framework.database.KugouSongsProvider;

public class FeeListenPartColumns implements BaseColumns, ViperProviderUris {
    public static final String TABLE_NAME = KugouSongsProvider.class.getName();
    private static final String K_LISTEN_PART_URI = "content://com.zaltatro.viper.provider/fee_listen_part";
    public static final Uri CONTENT_URI = Uri.parse(K_LISTEN_PART_URI);
    public static final Uri LISTEN_PART_URI = Uri.withAppendedPath(CONTENT_URI, TABLE_NAME);
    public static final Uri OTHER_URI = Uri.withAppendedPath(rawQueryUri, TABLE_NAME);
}
