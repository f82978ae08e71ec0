/*
 * Content URIs for the file_holder table: the table URI, that URI with the provider class name
 * appended, and the inherited rawQueryUri with the same name appended.
 */
package com.zaltatro.common.filemanager;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ViperProviderUris;

public class FileHolderColumns implements BaseColumns, ViperProviderUris {
	public static final String providerName = ViperProvider.class.getName();
	public static final Uri holderUri = Uri.parse("content://com.zaltatro.viper.provider" + "/file_holder");
	public static final Uri holderUriWithName = Uri.withAppendedPath(holderUri, providerName);
    public static final Uri holderUriAlt = Uri.withAppendedPath(rawQueryUri, providerName);
}
