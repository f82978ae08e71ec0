/*
 * Holds the URIs for the msg table: contentUri under MessageProvider's authority, emptyPathUri
 * with an empty segment appended, and altUri under the viper provider with the ViperProvider class
 * name appended. createSchema returns a SqlStatementUpgrade that adds the msgtype column.
 */
package com.zaltatro.common.msgcenter.store;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.MessageProvider;
import com.zaltatro.common.filemanager.ViperProvider;
import com.zaltatro.framework.database.migration2.Migration;
import com.zaltatro.framework.database.migration2.SqlStatementUpgrade;

public class MsgTable implements BaseColumns {
	public static final String pathSegment = ViperProvider.class.getName();

	public static final Uri contentUri = Uri.parse("content://" + MessageProvider.authority + "/msg");

	public static final Uri emptyPathUri = Uri.withAppendedPath(contentUri, "");
	
	public static final Uri altUri = Uri.withAppendedPath(Uri.parse("content://com.zaltatro.viper.provider/msg"), pathSegment);
	
	
	/**
	 * SQLite accepts a NOT NULL column in ADD COLUMN only because a non-null default is given.
	 * Existing rows receive 0.
	 */
	public static Migration createSchema(int version) {
	  return new SqlStatementUpgrade("0dba2af4-349c-11e7-a24f-f48e38a6dce6", version, "msg", "msgtype", "ALTER TABLE " + "msg" + " ADD COLUMN " + "msgtype" + " INTEGER NOT NULL DEFAULT " + 0 + " ");
	}
}
