/*
 * Holds the content URIs for the external disk music table, each built by appending the provider
 * class's fully qualified name as the last path segment.
 */
package com.zaltatro.framework.database.musiccloud;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ViperProviderUris;
import com.zaltatro.framework.database.KugouSongsProvider;

public class MusicCloudContract implements BaseColumns, ViperProviderUris{

	public static final String PROVIDER_CLASS_NAME = KugouSongsProvider.class.getName();
	
	/**
	 * The content:// style URI for this table
	 */
	public static final Uri MUSIC_CLOUD_BASE_URI = Uri.parse("content://com.zaltatro.viper.provider/external_disk_music");
	
	public static final Uri MUSIC_CLOUD_CONTENT_URI = Uri.withAppendedPath(MUSIC_CLOUD_BASE_URI, PROVIDER_CLASS_NAME);
		
	/**
	 * Same suffix, but on the rawQueryUri inherited from ViperProviderUris.
	 */
	public static final Uri MUSIC_CLOUD_ALT_CONTENT_URI = Uri.withAppendedPath(rawQueryUri, PROVIDER_CLASS_NAME);

}
