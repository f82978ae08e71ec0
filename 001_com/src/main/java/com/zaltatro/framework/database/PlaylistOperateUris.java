/*
 * Defines content URIs for the playlist-operate table: the base URI, that URI with the provider
 * class name appended as a final path segment, and rawQueryUri with the same segment appended.
 */
package com.zaltatro.framework.database;

import android.net.Uri;

import com.zaltatro.common.database.ViperProviderUris;
import com.zaltatro.framework.database.contract.ProviderContract;

/**
 * Each derived URI adds logTag, the KugouSongsProvider class name, as a final path segment.
 */
public class PlaylistOperateUris implements ViperProviderUris, ProviderContract.ProviderColumns {
    public static final String logTag = KugouSongsProvider.class.getName();

    public static final Uri playlistOperateUri = Uri.parse("content://com.zaltatro.viper.provider/kugou_playlist_operate");

    public static final Uri playlistOperateTagUri =
	    Uri.withAppendedPath(playlistOperateUri, logTag);
    
    /**
     * rawQueryUri is unqualified and comes from one of the implemented interfaces.
     */
    public static final Uri playlistOperateAltUri = Uri.withAppendedPath(rawQueryUri, logTag);
}
