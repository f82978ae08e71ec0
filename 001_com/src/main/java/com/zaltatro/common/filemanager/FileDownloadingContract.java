/*
 * Holds content URIs for file_downloading and for raw queries, each with ViperProvider's class
 * name appended as an extra path segment.
 */
package com.zaltatro.common.filemanager;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ViperProviderUris;

public class FileDownloadingContract implements BaseColumns, ViperProviderUris {
	public static final String className = ViperProvider.class.getName();
	public static final Uri downloadingUri = Uri.parse("content://com.zaltatro.viper.provider/file_downloading");
	public static final Uri downloadingClassUri = Uri.withAppendedPath(downloadingUri, className);
	public static final Uri fileClassUri = Uri.withAppendedPath(rawQueryUri, className);

}
