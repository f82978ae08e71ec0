/*
 * Holds only the content URIs for the localmusic table: each appends the provider class's name to
 * a base URI, with contentUri for ordinary access and the other two built on the shared raw-query
 * URIs.
 */
package com.zaltatro.framework.database;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ViperProviderUris;

public class LocalMusicTable implements BaseColumns, ViperProviderUris {
    public static final String pathSegment = KugouSongsProvider.class.getName();

    public static final Uri baseUri = Uri.parse("content://com.zaltatro.viper.provider/localmusic");
    public static final Uri contentUri = Uri.withAppendedPath(baseUri, pathSegment);
    public static final Uri endUri = Uri.withAppendedPath(ViperProviderUris.rawQueryUri, pathSegment);
    public static final Uri fullUri = Uri.withAppendedPath(ViperProviderUris.rawQueryAttachUri, pathSegment);
}
