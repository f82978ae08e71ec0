package com.zaltatro.sdk.push.websocket.diff;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.sdk.external.base.push.agent.KGPushAgent;
import com.tencent.qmethod.pandoraex.monitor.InstalledAppListMonitor;

public class KGPushMsgProfile implements BaseColumns {

	public static final String KG_PUSH_MSG = "kgpmessage";

	public static final String TABLE_NAME = "kgmsg";
	static final String COLUMN_MSGID = "msgid";
	static final String COLUMN_TAG = "tag";
	static final String COLUMN_MESSAGE = "message";
	public static final String COLUMN_ADDTIME = "addtime";

	/**
	 * Stays null until a provider entry named after PushContentProvider is found. While it is
	 * null, readMsgURI repeats the package lookup on every call.
	 */
	public static Uri KG_PUSH_MSG_URI;

	public static Uri readMsgURI() {
		if (KG_PUSH_MSG_URI == null) {
			Context c = KGPushAgent.get().getApplication();
			if (c != null) {
				try {
					PackageManager pm = c.getPackageManager();
					PackageInfo pi = InstalledAppListMonitor.getPackageInfo(pm, c.getPackageName(), PackageManager.GET_PROVIDERS);
					ProviderInfo[] providers = pi.providers;
					String name = PushContentProvider.class.getName();
					// Scans this app's own declared providers. If the package declares none, the
					// array is null, the loop throws, the catch below handles it and the URI stays
					// null.
					for (ProviderInfo info : providers) {
						if (info.name.equals(name)) {
							KG_PUSH_MSG_URI = Uri.withAppendedPath(Uri.parse("content://" + info.authority + "/" + KG_PUSH_MSG), name);
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return KG_PUSH_MSG_URI;
	}

	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/msg";
	public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/msg";
	/**
	 * UNIQUE(msgid) is what rejects a second insert of the same id. addtime holds the millisecond
	 * timestamp that the cleanup delete compares against.
	 */
	public static final String CREATE_SQL = "" + "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
			+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT," + COLUMN_TAG + " TEXT NOT NULL ,"
			+ COLUMN_MSGID + " INTEGER NOT NULL ,"
			+ COLUMN_MESSAGE + " TEXT NOT NULL,"
			+ COLUMN_ADDTIME + " INTEGER NOT NULL,"
			+ "UNIQUE(" + COLUMN_MSGID + "));";
}
