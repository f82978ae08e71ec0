/*
 * Content URIs for the file_exteninfo table: the table URI, that URI with the provider class name
 * appended, and the inherited rawQueryUri with the same name appended.
 */
package com.zaltatro.common.filemanager;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ViperProviderUris;

public class FileExtInfoColumns implements BaseColumns, ViperProviderUris {
	public static final String providerName = ViperProvider.class.getName();
	public static final Uri extInfoUri = Uri.parse("content://com.zaltatro.viper.provider" + "/file_exteninfo");
	public static final Uri extInfoUriWithName = Uri.withAppendedPath(extInfoUri, providerName);
    public static final Uri extInfoUriAlt = Uri.withAppendedPath(rawQueryUri, providerName);
}
