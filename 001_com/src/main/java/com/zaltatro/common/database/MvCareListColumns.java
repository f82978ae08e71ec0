/*
 * Holds URIs and a joined column list for mv_care_list data under the com.zaltatro.viper.provider
 * authority.
 */
package com.zaltatro.common.database;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.filemanager.ViperProvider;

/**
 * mv 关注列表
 *
 */
public class MvCareListColumns implements BaseColumns, ViperProviderUris{

	public static final String itemClassName = ViperProvider.class.getName();
	public static final Uri mvCareListUri = Uri.parse("content://com.zaltatro.viper.provider/mv_care_list");
	/**
	 * Appends ViperProvider's fully qualified class name as one more path segment after
	 * mv_care_list. rawQueryItemUri does the same to the inherited rawQueryUri.
	 */
	public static final Uri mvCareListItemUri = Uri.withAppendedPath(mvCareListUri, itemClassName);
	public static final Uri rawQueryItemUri = Uri.withAppendedPath(rawQueryUri, itemClassName);
	
	/**
	 * Comma-separated, table-qualified column list for a select over mv_care_list and mvinfo. It
	 * begins mv_care_list.mv_addtime,mv_care_list.mv_tag,mvinfo._id and ends with
	 * mvinfo.modified_date, with no spaces.
	 */
	public static final String mvCareJoinColumns = "mv_care_list"+"."+"mv_addtime"+","+"mv_care_list"+"."+"mv_tag"+","
            +"mvinfo"+"."+"_id"+","+"mvinfo"+"."+"videoid"+","+"mvinfo"+"."+"hash"+","+"mvinfo"+"."+"lehash"+","+"mvinfo"+"."+"lesize"+","+"mvinfo"+"."+"sdhash"+","
            +"mvinfo"+"."+"sdsize"+","+"mvinfo"+"."+"hdhash"+","+"mvinfo"+"."+"hdsize"+","+"mvinfo"+"."+"sqhash"+","+"mvinfo"+"."+"sqsize"+","
            +"mvinfo"+"."+"rqhash"+","+"mvinfo"+"."+"rqsize"+","+"mvinfo"+"."+"filename"+","+"mvinfo"+"."+"singer"+","+"mvinfo"+"."+"mvinfo"+","+"mvinfo"+"."+"img_url"+","
            +"mvinfo"+"."+"user_id"+","+"mvinfo"+"."+"video_type"+","+"mvinfo"+"."+"modified_date";
}
