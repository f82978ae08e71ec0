/*
 * Stores per-user notification settings in the msg_setting table behind
 * MsgSettingTable.settingUri, keyed by the logged-in user id and a tag. Each method that reads or
 * writes per-user rows first asks UserVipHelper for the login id and gives up with -1, false or
 * null when that id is not positive. Status writes go from saveSetting to insertSetting, which
 * updates an existing row or inserts a new one. The group message notify flag is a separate column
 * written by setNotifyFlag. saveSettingsWithReset combines these calls to replace a user's
 * settings while carrying the old notify flags across.
 */
package com.zaltatro.common.msgcenter.store;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.msgcenter.entity.PushMsgEntity;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.crash.CrashHandler;
import com.tencent.qmethod.pandoraex.monitor.ContactsMonitor;

import java.util.ArrayList;

public class MsgSettingManager {

	/**
	 * Codes for the status column; saveSettingFlag writes NOTIFY_ALL or NOTIFY_OFF.
	 */
	public static int NOTIFY_UNSET = -1;
	public static int NOTIFY_OFF = 0;
	public static int NOTIFY_ALL = 1;
	public static int NOTIFY_FRIENDS = 2;

	/**
	 * Returns -1 for an empty tag or when no user is logged in. A tag starting with "k_" or "gc_"
	 * is not stored itself: the status goes to that prefix's three fixed tags. For example, "k_x"
	 * writes k_for, k_review and k_star. Other tags return insertSetting's result unchanged.
	 */
	public static long saveSetting(String tag, int status, String serState) {

		if (TextUtils.isEmpty(tag))
			return -1;

		long userId = UserVipHelper.getLoginUserId();

		if (userId <= 0) {
			return -1;
		}
		// "k_" and "gc_" tags each stand for a group of three settings
		if (tag.startsWith("k_")) {
			// All three writes run even when an earlier one fails, and 1 is returned only if every
			// result is above -1.
			long result1 = insertSetting(userId, "k_for", status, serState);
			long result2 =  insertSetting(userId, "k_review", status, serState);
			long result3 =  insertSetting(userId, "k_star", status, serState);
			if( result1 > -1 && result2 > -1 && result3 > -1){
				return 1;
			}
			return -1;
			
		}else if(tag.startsWith("gc_")){
			long result1 =  insertSetting(userId, "gc_reward", status, serState);
			long result2 =  insertSetting(userId, "gc_review", status, serState);
			long result3 =  insertSetting(userId, "gc_star", status, serState);
			if( result1 > -1 && result2 > -1 && result3 > -1){
				return 1;
			}
			return -1;
		}
		else {
			return insertSetting(userId, tag, status, serState);
		}
			

	}

	/** Saves the tag as on (NOTIFY_ALL) or off, with the given server state ("1" synced, "0" not yet). */
	public static long saveSettingFlag(String tag, String serState, boolean enabled) {
		return saveSetting(tag, enabled ? NOTIFY_ALL : NOTIFY_OFF, serState);
	}

	/**
	 * If a row already exists, it is updated and the result is 1 or -1. Otherwise a row is
	 * inserted and its id is parsed from the returned URI, or -1 is returned when insert yields
	 * null. The existence check and the update use the logged-in user; only the insert stores the
	 * userId argument.
	 */
	public static long insertSetting(long userId, String tag, int status, String serState) {

		// Only a status of 0 or more means a row exists. Both -1 (error or no login) and -2 (no
		// row) fall through to the insert.
		if (queryStatus(tag, true) >= 0) {
			return updateSetting(tag, status, serState) ? 1 : -1;
		}

		ContentValues cv = new ContentValues();
		cv.put("user_id", userId);
		cv.put("tag", tag);
		cv.put("status", status);
		cv.put("ser_state", serState);
		Uri uri = KGCommonApplication.getContext().getContentResolver()
				.insert(MsgSettingTable.settingUri, cv);
		return uri != null ?   ContentUris.parseId(uri) : -1;
	}

	/**
	 * Returns the stored status when the tag has a row. Otherwise a "gfm:" tag returns 1, and when
	 * no row exists (-2), one is first created through setNotifyFlag with flag 1, whose insert
	 * sets status 1. A "gfm:" tag that gets -1 returns 1 without writing, and any other tag
	 * returns 0.
	 */
	public static int addSettingForTag(String tag) {
		int status = queryStatus(tag, false);
		if(status < 0){
			if (!TextUtils.isEmpty(tag) && tag.startsWith("gfm:")) {
			
				if(status == -2){
					setNotifyFlag(tag, 1);
				}
				return 1;
			} else {
				return 0;
			}
		}
		
		return status;
	}

	// Returns -1 on error or without login, -2 when the tag has no stored row
	public static int queryStatus(String tag, boolean containCheck) {
		if (TextUtils.isEmpty(tag))
			return -1;

		long userId = UserVipHelper.getLoginUserId();

		if (userId <= 0) {
			return -1;
		}

		Cursor cursor = null;

		try {
			// Rows are ordered by _id, so the status returned below is from the oldest matching
			// row.
			cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(),
					MsgSettingTable.settingUri, null, "user_id = ? AND "
							+ "tag = ? ", new String[] { String.valueOf(userId),
							tag }, "_id");
		} catch (Exception e) {
			// An Exception maps to -1, while any other Throwable passes through rethrow unchanged.
			return -1;
		} catch (Throwable t) {
			throw rethrow(t);
		}

		ArrayList<Integer> results = readStatuses(cursor);
		if (results != null && results.size() > 0) {

			return results.get(0);
		}
		// -2 also results when readStatuses hits an error before reading any row, because it
		// returns the partial, empty list.
		return -2;
	}

	/**
	 * Returns null when no user is logged in, when the query throws an Exception, or when no rows
	 * match; it never returns an empty list.
	 */
	public static ArrayList<PushMsgEntity> getAllSettings() throws Throwable {

		long userId = UserVipHelper.getLoginUserId();

		if (userId <= 0) {
			return null;
		}

		Cursor cursor = null;
		try {
			cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(),
					MsgSettingTable.settingUri, null, "user_id = ? ",
					new String[] { String.valueOf(userId) }, "_id");
		} catch (Exception e) {
			return null;
		}

		ArrayList<PushMsgEntity> result = readSettings(cursor);

		if (result != null && result.size() > 0) {

			return result;
		}

		return null;
	}

	/**
	 * Returns only rows whose ser_state is "0", ordered by _id, or null when there are none.
	 */
	public static ArrayList<PushMsgEntity> getUnsyncedSettings() {
		long userId = UserVipHelper.getLoginUserId();

		if (userId <= 0) {
			return null;
		}

		Cursor cursor = null;
		try {
			cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(),
					MsgSettingTable.settingUri, null, "user_id = ? AND "
							+ "ser_state = ? ", new String[] {
							String.valueOf(userId), "0" }, "_id");
		} catch (Exception e) {
			return null;
		} catch (Throwable t) {
			throw rethrow(t);
		}

		ArrayList<PushMsgEntity> result = readSettings(cursor);

		if (result != null && result.size() > 0) {

			return result;
		}

		return null;
	}

	/**
	 * Always returns a list, which is empty for a null or empty cursor. An error stops the reading
	 * but keeps the values read so far, and the cursor is closed in the finally block.
	 */
	private static ArrayList<Integer> readStatuses(Cursor cursor) {

		ArrayList<Integer> list = new ArrayList<Integer>();
		try {
			if (cursor != null) {
				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {

					list.add(cursor.getInt(cursor.getColumnIndexOrThrow("status")));

					cursor.moveToNext();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (cursor != null) {
				cursor.close();
			}
		}

		return list;
	}

	/**
	 * Follows the same error and closing rules as readStatuses. Each row becomes a PushMsgEntity
	 * carrying tag, status and group_msg_notify_flag.
	 */
	private static ArrayList<PushMsgEntity> readSettings(Cursor cursor) {

		ArrayList<PushMsgEntity> list = new ArrayList<PushMsgEntity>();
		try {
			if (cursor != null) {
				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {

					PushMsgEntity item = new PushMsgEntity();
					item.tag = cursor.getString(cursor.getColumnIndexOrThrow("tag"));
					item.status = cursor
							.getInt(cursor.getColumnIndexOrThrow("status"));
					item.groupMsgNotifyFlag = cursor.getInt(cursor
							.getColumnIndexOrThrow("group_msg_notify_flag"));
					list.add(item);

					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (cursor != null) {
				cursor.close();
			}
		}

		return list;

	}

	/**
	 * Changes only status and ser_state of the logged-in user's row for the tag, leaving
	 * group_msg_notify_flag as it was. Returns true when at least one row changed.
	 */
	private static boolean updateSetting(String tag, int status, String serState) {

		if (TextUtils.isEmpty(tag))
			return false;

		long userId = UserVipHelper.getLoginUserId();

		if (userId <= 0) {
			return false;
		}

		ContentValues cv = new ContentValues();
		cv.put("status", status);
		cv.put("ser_state", serState);

		int rows = KGCommonApplication.getContext().getContentResolver()
				.update(MsgSettingTable.settingUri, cv, "user_id = ? AND "
						+ "tag = ? ", new String[] { String.valueOf(userId), tag });

		return rows > 0;
	}

	public static void saveSettings(ArrayList<PushMsgEntity> list, String serState) {
		saveSettingsWithReset(list, serState, false);
	}

	public static boolean setNotifyFlag(String tag, int flag) {
		// The || short-circuits, so insertGroupNotify runs only when updateGroupNotify changed no
		// rows. When the tag lacks the "gfm:" prefix, both calls return false.
		return updateGroupNotify(tag, flag) || insertGroupNotify(tag, flag);
	}

	/**
	 * Accepts only "gfm:" tags. The new row gets status 1 and no ser_state, and the result is true
	 * when the returned URI carries a non-negative id.
	 */
	public static boolean insertGroupNotify(String tag, int flag) {

		if (TextUtils.isEmpty(tag))
			return false;

		if (!tag.startsWith("gfm:")) {
			return false;
		}

		long userId = UserVipHelper.getLoginUserId();

		if (userId <= 0) {
			return false;
		}

		ContentValues cv = new ContentValues();
		cv.put("tag", tag);
		cv.put("user_id", userId);
		cv.put("group_msg_notify_flag", flag);
		cv.put("status", 1);
		Uri uri = KGCommonApplication.getContext().getContentResolver()
				.insert(MsgSettingTable.settingUri, cv);
		if (uri != null && ContentUris.parseId(uri) >= 0) {
			return true;
		}
		return false;
	}

	public static boolean updateGroupNotify(String tag, int flag) {

		if (TextUtils.isEmpty(tag))
			return false;

		if (!tag.startsWith("gfm:")) {
			return false;
		}

		long userId = UserVipHelper.getLoginUserId();

		if (userId <= 0) {
			return false;
		}

		ContentValues cv = new ContentValues();
		cv.put("group_msg_notify_flag", flag);

		int rows = KGCommonApplication.getContext().getContentResolver()
				.update(MsgSettingTable.settingUri, cv, "user_id = ? AND "
						+ "tag = ? ", new String[] { String.valueOf(userId), tag });

		return rows > 0;
	}

	/**
	 * Sets the flag on every row of the logged-in user, whatever the tag. Returns false when no
	 * row changed.
	 */
	public static boolean updateAllNotify(int flag) {

		long userId = UserVipHelper.getLoginUserId();

		if (userId <= 0) {
			return false;
		}

		ContentValues cv = new ContentValues();
		cv.put("group_msg_notify_flag", flag);

		int rows = KGCommonApplication.getContext().getContentResolver()
				.update(MsgSettingTable.settingUri, cv, "user_id = ? ",
						new String[] { String.valueOf(userId) });

		return rows > 0;
	}

	/**
	 * Unlike getAllSettings, returns an empty list when no rows match and rethrows every failure,
	 * Exceptions included, through rethrow.
	 */
	public static ArrayList<PushMsgEntity> loadAllSettings() {
		long userId = UserVipHelper.getLoginUserId();

		if (userId <= 0) {
			return null;
		}
		try {
			Cursor cursor = ContactsMonitor.query(
					KGCommonApplication.getContext().getContentResolver(),
					MsgSettingTable.settingUri, null, "user_id = ? ",
					new String[] { String.valueOf(userId) }, "_id");

			return readSettings(cursor);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Returns -1 for no login, for a query Exception, or when no row matches. Otherwise it returns
	 * the first row's group_msg_notify_flag. The finally block closes the cursor even on the early
	 * return.
	 */
	public static int getNotifyFlagForTag(String tag) {
		long userId = UserVipHelper.getLoginUserId();

		if (userId <= 0) {
			return -1;
		}

		int flag = -1;

		Cursor cursor = null;
		try {
			cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(),
					MsgSettingTable.settingUri, null, "user_id = ? AND "
							+ "tag = ? ", new String[] { String.valueOf(userId),
							tag }, "_id");

			if (cursor != null && cursor.moveToFirst())
				flag = cursor.getInt(cursor.getColumnIndexOrThrow("group_msg_notify_flag"));
		} catch (Exception e) {
			return -1;
		} catch (Throwable t) {
			throw rethrow(t);
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}

		return flag;
	}

	public static void saveSettingsWithReset(ArrayList<PushMsgEntity> list, String serState,
			boolean isNeedClear) {

		// When isNeedClear is false, an empty or null list does nothing. When it is true, the
		// user's rows are deleted even though the list is empty.
		if ((list == null || list.size() == 0) && !isNeedClear)
			return;
		long userId = UserVipHelper.getLoginUserId();
		if (userId <= 0) {
			return;
		}

		// Keep the current group notify flags so they can be restored after the reset
		ArrayList<PushMsgEntity> tmp = null;
		if (isNeedClear) {
			// The snapshot has to be taken before clearUserSettings, because the delete removes
			// the flags along with the rows.
			tmp = loadAllSettings();

			try {
				clearUserSettings(userId + "");
			} catch (RuntimeException e) {
				e.printStackTrace();
				String stackTrace = Log.getStackTraceString(e);
				// A failure whose stack trace mentions "Unknown URL", or any SQLiteException, is
				// reported and ends the method, so nothing is written. Other RuntimeExceptions are
				// only printed, and the save goes on.
				if (stackTrace.contains("Unknown URL")
						|| e instanceof SQLiteException) {
					CrashHandler.reportCaughtInBackground(e, "", true);
					return;
				}
			}
		}

		if (list != null && list.size() > 0) {
			for (int i = 0, len = list.size(); i < len; i++) {
				try {
					// Each item is saved separately. An IllegalArgumentException or
					// SQLiteException on one item is logged, and the loop moves to the next item.
					saveSetting(list.get(i).tag, list.get(i).status, serState);
				} catch (IllegalArgumentException e1) {
					DebugLog.error("kugou", e1);
				} catch (SQLiteException e2) {
					DebugLog.error("kugou", e2);
				}

				// The chat setting tag also updates the stored label, whether or not its save
				// succeeded.
				if ("__CHAT:SETTING:TYPE__".equals(list.get(i).tag)) {
					setNotifyLabel(list.get(i).status);
				}
			}

		}

		// Restores each old flag, but setNotifyFlag acts only on "gfm:" tags. The loop stops at
		// the first null entry or empty tag, and any later entries are skipped.
		if (tmp != null && tmp.size() != 0) {
			for (PushMsgEntity entity : tmp) {
				if (entity != null && !TextUtils.isEmpty(entity.tag)) {
					try {
						setNotifyFlag(entity.tag, entity.groupMsgNotifyFlag);
					} catch (IllegalArgumentException e1) {
						DebugLog.error("kugou", e1);
					} catch (SQLiteException e2) {
						DebugLog.error("kugou", e2);
					}
				} else {
					break;
				}
			}
		}
	}

	/**
	 * Maps statuses 1 to 4 to fixed labels written through setWhisperKey. Any other value leaves
	 * the stored label unchanged.
	 */
	private static void setNotifyLabel(int status) {
		switch (status) {
		case 1:
			AudioSettingsPreferences.getInstance()
					.setWhisperKey("所有人");
			break;
		case 2:
			AudioSettingsPreferences.getInstance()
					.setWhisperKey("好友");
			break;
		case 3:
			AudioSettingsPreferences.getInstance()
					.setWhisperKey("我关注的人");
			break;
		case 4:
			AudioSettingsPreferences.getInstance()
					.setWhisperKey("不接收所有聊天");
			break;
		default:
			break;
		}
	}

	/**
	 * Any failure during the delete is logged and then rethrown to the caller.
	 */
	public static void clearUserSettings(String uid) {

		// Deletes every msg_setting row whose user_id equals the given string.
		String where = "user_id=?";
		String[] selectionArgs = { uid };

		try {
			int count = KGCommonApplication.getContext().getContentResolver()
					.delete(MsgSettingTable.settingUri, where, selectionArgs);

			if (DebugLog.enabled)
				DebugLog.debug("clearCache", "受影响的行" + count);
		} catch (Exception e) {
			if (DebugLog.enabled)
				DebugLog.error("kugou clearCache", e);
			// throw e compiles without a throws clause because the try block throws only unchecked
			// exceptions, so callers receive it as a RuntimeException.
			throw e;
		}
	}

	/**
	 * Deletes msg_extra rows whose myuid is '0', going through MessageProvider's emptyPathUri. The
	 * count is logged only when debug logging is on.
	 */
	public static void clearExtraData() {
		int count = KGCommonApplication.getContext().getContentResolver()
				.delete(MsgExtraTable.emptyPathUri, "myuid= '0' ", null);

		if (DebugLog.enabled)
			DebugLog.debug("clearCache", "受影响的行" + count);
	}

	/**
	 * Deletes only the msg_setting rows whose user_id is '0', not the rows of logged-in users.
	 */
	public static void clearAllSettings() {
		int count = KGCommonApplication.getContext().getContentResolver()
				.delete(MsgSettingTable.settingUri, "user_id= '0' ", null);

		if (DebugLog.enabled)
			DebugLog.debug("clearCache", "受影响的行" + count);
	}

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
