/*
 * Records push messages in a table reached through the content resolver, so that a message id
 * already seen can be detected, and prunes old rows from time to time. hasMessage looks the id up,
 * inserts a row when none exists, and then runs the cleanup check; insert writes a row without any
 * lookup. Both depend on KGPushMsgProfile.readMsgURI() resolving to PushContentProvider. The time
 * of the last cleanup is kept in the push_sdk_share_data preferences and is shared by every call.
 */
package com.zaltatro.sdk.push.websocket.diff;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.sdk.external.base.push.agent.KGPushAgent;
import com.zaltatro.sdk.external.base.push.service.InternalLogUtil;
import com.zaltatro.sdk.external.base.push.service.KGPushMessage;
import com.tencent.qmethod.pandoraex.monitor.ContactsMonitor;

public class KGPushMsgDao {

	private static final String TAG = "KGPushMsgDao";

	/**
	 * The id is read from the message extras under "msgid". A message without that entry gives
	 * null, and the private overload then reports it as unseen and does not store it.
	 */
	public static boolean hasMessage(KGPushMessage message) {
		return hasMessage((String) message.getExtra().get("msgid"), message.getMessageType(), message.getContent());
	}

	private static boolean hasMessage(String msgid, int tag, String message) {
		Cursor cursor = null;
		// A null or empty id skips the lookup, the insert and the cleanup, and the method returns
		// false.
		if (!TextUtils.isEmpty(msgid)) {
			try {
				cursor = ContactsMonitor.query(KGPushAgent.get().getApplication().getContentResolver(),
						KGPushMsgProfile.readMsgURI(),
						new String[] { KGPushMsgProfile.COLUMN_MSGID },
						KGPushMsgProfile.COLUMN_MSGID + "=?",
						new String[] { msgid }, null);
				// A null or empty cursor means this is the first time the id is seen, so the row
				// is written and false is returned. A second call with the same id then returns
				// true.
				if (cursor == null || cursor.getCount() <= 0) {
					insert(msgid, tag, message);
					return false;
				}
				return true;
			} catch (Exception e) {
				InternalLogUtil.d(TAG, Log.getStackTraceString(e));
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				// This runs after every lookup with a non-empty id, whatever the result was. It
				// posts work only once the 15-day interval has passed.
				clearTask();
			}
		}
		return false;
	}

	/**
	 * Writes without checking first. Because the table declares msgid UNIQUE, a repeated id makes
	 * the database insert fail, and no second row is added.
	 */
	public static void insert(KGPushMessage message) {
		insert((String) message.getExtra().get("msgid"), message.getMessageType(), message.getContent());
	}

	private static void insert(String msgid, int tag, String message) {
		ContentValues values = new ContentValues();
		values.put(KGPushMsgProfile.COLUMN_MSGID, msgid);
		values.put(KGPushMsgProfile.COLUMN_TAG, tag);
		values.put(KGPushMsgProfile.COLUMN_MESSAGE, message);
		// Wall-clock milliseconds, the value that clearTask compares against.
		values.put(KGPushMsgProfile.COLUMN_ADDTIME, Long.valueOf(System.currentTimeMillis()));
		try {
			KGPushAgent.get().getApplication().getContentResolver().insert(KGPushMsgProfile.readMsgURI(), values);
		} catch (Exception e) {
			InternalLogUtil.d(TAG, Log.getStackTraceString(e));
		}
	}

	private static final String SP_KEY = "KGPUSH_MESSAGE_CLEAR_TIME";
	/**
	 * 15 days in ms is 1000*60*60*24*15 = 1,296,000,000. It is computed in int arithmetic and
	 * still fits below Integer.MAX_VALUE. CACHE_TIME is 2 days, which is 172,800,000 ms.
	 */
	private static final long TIME = (1000 * 60 * 60 * 24 * 15);
	private static final long CACHE_TIME = (1000 * 60 * 60 * 24 * 2);

	private static void clearTask() {
		final SharedPreferences msp = KGPushAgent.get().getApplication()
				.getSharedPreferences("push_sdk_share_data", Context.MODE_PRIVATE);
		// The default of 0 means the first check after the preference is empty always passes.
		long time = msp.getLong(SP_KEY, 0L);
		if (System.currentTimeMillis() - time > TIME) {
			KGPushAgent.get().runtime().postTaskToIOThread(new Runnable() {
				@Override
				public void run() {
					try {
						KGPushAgent.get().getApplication().getContentResolver().delete(KGPushMsgProfile.readMsgURI(),
								"addtime<?", new String[] { System.currentTimeMillis() - CACHE_TIME + "" });
						// The time is saved only after the delete succeeds, so a failed delete is
						// retried on a later lookup. Until this write is applied, further lookups
						// can post more cleanup tasks.
						msp.edit().putLong(SP_KEY, System.currentTimeMillis()).apply();
					} catch (Exception e) {
						InternalLogUtil.d(TAG, Log.getStackTraceString(e));
					}
				}
			});
		}
	}

}
