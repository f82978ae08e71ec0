/*
 * Stores one friend-notification record per user in a content-provider table and reads it back.
 * saveNotification packs two booleans into a flags column and then updates or inserts depending on
 * existsForUser; loadNotification reads the row and unpacks it into a callback. Both paths query
 * through queryByUserId, and failures are logged or reported to the callback rather than thrown.
 */
package com.zaltatro.android.userCenter.invite;

import com.zaltatro.android.app.login.LoginManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.database.ViperProviderUris;
import com.zaltatro.common.filemanager.ViperProvider;
import com.zaltatro.common.utils.CursorUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.migration2.Migration;
import com.zaltatro.framework.database.migration2.RawSqlMigration;
import com.tencent.qmethod.pandoraex.monitor.ContactsMonitor;

import java.util.Collections;

public final class FriendNotificationStore implements BaseColumns, ViperProviderUris {

  /**
   * The provider path for the table, with the provider class name appended as an extra path
   * segment.
   */
  public static final Uri CONTENT_URI = Uri.withAppendedPath(
      Uri.parse("content://com.zaltatro.viper.provider/contact_friend_notification_message"), ViperProvider.class.getName());

  /**
   * Creates the table under a fixed migration id. UNIQUE(user_id) limits the table to one row per
   * user, which the update-or-insert in saveNotification relies on.
   */
  public static final Migration createMigration(int version) {
    RawSqlMigration sqlMigration = new RawSqlMigration(
        "c6c58136-3499-11e7-a24f-f48e38a6dce6",
        version,
        Collections.singletonList("CREATE TABLE IF NOT EXISTS contact_friend_notification_message ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "user_id INTEGER ," + "type INTEGER ," + "add_time INTEGER ," + "flags INTEGER ,"
            + "new_friend_name TEXT ," + "new_friend_mobile TEXT ," + "UNIQUE(user_id)"
            + ");"));
    return sqlMigration;
  }

  /**
   * An existing row for uid has every column overwritten; otherwise a new row is inserted. Any
   * failure is swallowed and logged only when debug logging is on.
   */
  public static void saveNotification(long uid, int msgType, long addTime, boolean bInvateNewUser, boolean bShowHongbao,
      String newFriendName,String newFriendMobile) {
    try {
      ContentValues values = new ContentValues();
      values.put("user_id", uid);
      values.put("type", msgType);
      values.put("add_time", addTime);
      values.put("flags", buildFlags(bInvateNewUser, bShowHongbao));
      values.put("new_friend_name",newFriendName);
      values.put("new_friend_mobile",newFriendMobile);
      ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();
      if (existsForUser(uid)) {
        resolver.update(CONTENT_URI, values, "user_id=?", new String[] {String.valueOf(uid)});
      } else {
        resolver.insert(CONTENT_URI, values);
      }
    } catch (Throwable t) {
      if (DebugLog.enabled) {
        DebugLog.logError(t);
      }
    }
  }

  public static boolean loadNotification(long uid, FriendNotificationCallback callback) {
    // Returns false without touching the callback when there is no callback, the id is not
    // positive, or no user is logged in.
    if (callback == null || uid <= 0 || !LoginManager.isLoggedIn()) {
      return false;
    }
    Cursor cursor = null;
    try {
      cursor = queryByUserId(uid);
      // The moveToFirst result is not checked; with no row or a null cursor, the column reads
      // throw, which ends in onLoadError and a false return.
      cursor.moveToFirst();
      int flags = getIntColumn(cursor, "flags");
      callback.onNotificationLoaded(
          uid,
          getIntColumn(cursor, "type"),
          getLongColumn(cursor, "add_time"),
          hasFlag(flags, 1),
          hasFlag(flags, 2),
          getStringColumn(cursor, "new_friend_name"),
          getStringColumn(cursor, "new_friend_mobile"));
      return true;
    } catch (Throwable t) {
      callback.onLoadError(t);
      return false;
    } finally {
      CursorUtils.closeQuietly(cursor);
    }
  }

  // A failed query counts as an existing row, so the caller updates rather than inserts.
  private static boolean existsForUser(long uid) {
    boolean exists = true;
    Cursor cursor = null;
    try {
      cursor = queryByUserId(uid);
      // A null cursor or an empty result sets exists to false; only a thrown error keeps the true
      // default.
      if (cursor != null && cursor.moveToFirst()) {
        return true;
      }
      exists = false;
    } catch (Throwable t) {
      if (DebugLog.enabled) {
        DebugLog.logError(t);
      }
    } finally {
      CursorUtils.closeQuietly(cursor);
    }
    return exists;
  }

  private static Cursor queryByUserId(long uid) throws Throwable {
    // Runs the query through the ContactsMonitor wrapper over the app's content resolver,
    // selecting all columns of the rows whose user_id matches.
    return ContactsMonitor.query(
        KGCommonApplication
            .getContext().getContentResolver(),
        CONTENT_URI,
        null,
        "user_id=?",
        new String[] {String.valueOf(uid)},
        null);
  }

  public static interface FriendNotificationCallback {
    void onNotificationLoaded(
        long userId, int msgType, long addTime, boolean bInvateNewUser, boolean bShowHongbao, String newFriendName, String newFriendMobile);
    void onLoadError(Throwable error);
  }

  private static int getIntColumn(Cursor cursor, String column) {
    return cursor.getInt(cursor.getColumnIndex(column));
  }

  private static long getLongColumn(Cursor cursor, String column) {
    return cursor.getLong(cursor.getColumnIndex(column));
  }

  private static String getStringColumn(Cursor cursor, String column) {
    return cursor.getString(cursor.getColumnIndex(column));
  }

  /**
   * Bit value 1 holds bInviteNewUser and 2 holds bShowHongbao; for example, true and true give 1 |
   * 2 = 3, and false and true give 2.
   */
  private static int buildFlags(boolean bInviteNewUser, boolean bShowHongbao) {
    int flags = 0 | (bInviteNewUser ? 1 : 0);
    flags |= bShowHongbao ? 2 : 0;
    return flags;
  }

  /**
   * Returns true only when every bit of flag is set; for example, flags 3 and flag 2 give 3 & 2 =
   * 2, so true, while flags 1 and flag 2 give 0, so false.
   */
  private static boolean hasFlag(int flags, int flag) {
    return (flags & flag) == flag;
  }
}
