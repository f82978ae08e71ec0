/*
 * Shared content URIs for the com.zaltatro.viper.provider authority: raw query, raw query with
 * attach, and the upgrateDB path; implementers such as MvCareListColumns inherit them.
 */
package com.zaltatro.common.database;

import android.net.Uri;

public interface ViperProviderUris {

	public final static Uri rawQueryUri = Uri.parse("content://com.zaltatro.viper.provider/rawQuery");
	
	public final static Uri rawQueryAttachUri = Uri.parse("content://com.zaltatro.viper.provider/rawQueryAttach");
	
	public final static Uri upgradeDbUri = Uri.parse("content://com.zaltatro.viper.provider/upgrateDB");
}
