/*
 * Holds the profile provider's URIs: CONTENT_URI appends the ProfileProvider class name to
 * BASE_URI, and ALT_CONTENT_URI appends it to rawQueryUri, inherited from ViperProviderUris.
 */
package com.zaltatro.common.database.test;

import android.net.Uri;

import com.zaltatro.common.database.ViperProviderUris;

public class ProfileContract implements ViperProviderUris {
	public static final String PROVIDER_CLASS_NAME = ProfileProvider.class.getName();
	public static final Uri BASE_URI = Uri.parse("content://com.zaltatro.viper.provider/profile");
	public static final Uri CONTENT_URI =  Uri.withAppendedPath(BASE_URI, PROVIDER_CLASS_NAME); 
	public static final Uri ALT_CONTENT_URI = Uri.withAppendedPath(rawQueryUri, PROVIDER_CLASS_NAME);
}
