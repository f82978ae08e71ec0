/*
 * Holds the content URIs for the kuqun_info table. infoUri, which KuqunInfoHelper uses for both
 * queries and inserts, is the table URI with the ViperProvider class name appended; altUri appends
 * the same segment to rawQueryUri.
 */
package com.zaltatro.common.msgcenter.store;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ViperProviderUris;
import com.zaltatro.common.filemanager.ViperProvider;

public class KuqunInfoTable implements BaseColumns, ViperProviderUris {
    public static final String pathSegment = ViperProvider.class.getName();
    public static final Uri contentUri = Uri.parse("content://com.zaltatro.viper.provider/kuqun_info");
    public static final Uri infoUri = Uri.withAppendedPath(contentUri, pathSegment);
    public static final Uri altUri = Uri.withAppendedPath(rawQueryUri, pathSegment);
}
