/*
 * Holds the content URIs for the friends table under authority com.zaltatro.viper.provider. The
 * two entity URIs add the fully qualified ViperProvider class name as a last path segment: one to
 * the friends URI, the other to rawQueryUri from ViperProviderUris.
 */
package com.zaltatro.common.userinfo.database;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ViperProviderUris;
import com.zaltatro.common.filemanager.ViperProvider;

public class FriendsContract implements BaseColumns, ViperProviderUris{
	public static final String ENTITY_NAME = ViperProvider.class.getName();
    
    public static final Uri 
    FRIENDS_URI = Uri.parse("content://com.zaltatro.viper.provider/friends");  

public static final Uri
    FRIENDS_ENTITY_URI = Uri.withAppendedPath(FRIENDS_URI, ENTITY_NAME);

public static final Uri
    FRIENDS_ENTITY_URI_ALT = Uri.withAppendedPath(rawQueryUri, ENTITY_NAME);
}
