/*
 * Holds the URIs for the msg_extra table. contentUri uses MessageProvider's authority, and
 * emptyPathUri, which clearExtraData deletes through, appends an empty segment to it. altUri names
 * the table under the viper provider with the ViperProvider class name appended.
 */
package com.zaltatro.common.msgcenter.store;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.MessageProvider;
import com.zaltatro.common.filemanager.ViperProvider;

public class MsgExtraTable implements BaseColumns {
	
	public static final String pathSegment = ViperProvider.class.getName();
	
	public static final Uri contentUri = Uri.parse("content://" +  MessageProvider.authority + "/msg_extra");
	
	public static final Uri emptyPathUri = Uri.withAppendedPath(contentUri, "");
	
	public static final Uri altUri = Uri.withAppendedPath(Uri.parse("content://com.zaltatro.viper.provider/msg_extra"), pathSegment);

}
