/*
 * Holds the content URIs for the external disk user table, built like the other contract classes
 * by appending the provider class's fully qualified name as the last path segment to the table's
 * base URI and to the inherited rawQueryUri.
 */
package com.zaltatro.framework.database.musiccloud;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ViperProviderUris;
import com.zaltatro.framework.database.KugouSongsProvider;

public class NetDiskUserContract implements BaseColumns, ViperProviderUris {
    public static final String PROVIDER_CLASS_NAME = KugouSongsProvider.class.getName();

    /**
     * The content:// style URI for this table
     */
    public static final Uri NET_DISK_USER_BASE_URI = Uri.parse("content://com.zaltatro.viper.provider/external_disk_user");

    public static final Uri NET_DISK_USER_CONTENT_URI = Uri.withAppendedPath(NET_DISK_USER_BASE_URI, PROVIDER_CLASS_NAME);

    public static final Uri NET_DISK_USER_ALT_CONTENT_URI = Uri.withAppendedPath(rawQueryUri, PROVIDER_CLASS_NAME);

}
