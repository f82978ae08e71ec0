/*
 * Holds the URIs for the msg_setting table. MsgSettingManager reads and writes through settingUri,
 * which is the table URI with the ViperProvider class name appended. createSchema returns a
 * SqlStatementUpgrade that adds the group_msg_notify_flag INTEGER column. It receives the table
 * name, the column name and the ALTER statement, together with a fixed id and the caller's
 * version.
 */
package com.zaltatro.common.msgcenter.store;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ViperProviderUris;
import com.zaltatro.common.filemanager.ViperProvider;
import com.zaltatro.framework.database.migration2.Migration;
import com.zaltatro.framework.database.migration2.SqlStatementUpgrade;

public class MsgSettingTable implements BaseColumns, ViperProviderUris {
	public static final String pathSegment = ViperProvider.class.getName();
	public static final Uri contentUri = Uri
			.parse("content://com.zaltatro.viper.provider/msg_setting");

	public static final Uri settingUri = Uri.withAppendedPath(
			contentUri, pathSegment);
	
	public static final Uri altUri = Uri.withAppendedPath(rawQueryUri, pathSegment);
	
	
	 /**
	  * The added column has no default, so existing rows and rows inserted without the column hold
	  * NULL.
	  */
	 public static final Migration createSchema(int version) {
       return new SqlStatementUpgrade("02dcfd8c-349c-11e7-a24f-f48e38a6dce6", version, "msg_setting", "group_msg_notify_flag", "ALTER TABLE " + "msg_setting" + " ADD COLUMN " + "group_msg_notify_flag" + " INTEGER ");
     }
}
