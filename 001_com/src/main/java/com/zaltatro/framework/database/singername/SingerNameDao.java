/*
 * Reads, counts and replaces singer names kept behind the content provider at
 * SingerNameColumns.contentUri, through the application Context's ContentResolver.
 * bulkInsertSingerName is the write path: it wipes the rows through clearData, then inserts the
 * new names in chunks of up to 2000. A shared preference flag is set to true only after every
 * chunk went in, while clearData resets it to false first. Query and insert errors are caught and
 * printed rather than thrown.
 */
package com.zaltatro.framework.database.singername;

import android.content.ContentValues;
import android.database.Cursor;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.CursorUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.utils.DatabaseQuery;
import com.tencent.qmethod.pandoraex.monitor.ContactsMonitor;

public class SingerNameDao {
  /**
   * Selects only the name column, with singerName bound as a selection argument. The result is
   * true when the cursor has at least one row, and false on no match, a null cursor or any
   * exception.
   */
  public static boolean exists(String singerName) {
    boolean exist = false;
    if (DebugLog.isDebug) {
      DebugLog.logDebug("jdoe", "SingerNameDao.checkSingerNameIfExist" + singerName);
    }

    Cursor hasc = null;
    try {
      hasc = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), SingerNameColumns.contentUri,
          new String[]{"name"}, "name =?",
          new String[]{singerName}, SingerNameColumns._ID);

      if (hasc != null && hasc.moveToFirst()) {
        if (!hasc.isAfterLast()) {
          exist = true;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      CursorUtils.closeQuietly(hasc);
    }
    return exist;
  }


  /**
   * The flag is cleared before the delete, so an interrupted replace leaves it false. The result
   * is true whether the delete succeeds or throws.
   */
  public static boolean clearData() {
    CommonSettingPrefs.getInstance().setHasSaveSingerNameToDb(false);

    try {
      KGCommonApplication.getContext().getContentResolver().delete(
                 SingerNameColumns.contentUri, null, null);
    } catch (Exception e) {
          return true;
    }

    return true;
  }

  /**
   * Synchronized on the class, so two bulk inserts cannot interleave their clear and insert
   * passes; exists, count and clearData are not synchronized. A null or empty array returns false
   * before anything is cleared.
   */
  public synchronized static boolean bulkInsertSingerName(String[] arrSingerName) {
    if (arrSingerName == null || arrSingerName.length == 0)
      return false;

    DebugLog.logAlways("jdoe", "SingerNameDao===bulkInsertSingerName size:" + count());
    DebugLog.logAlways("jdoe", "SingerNameDao===clearData:" + clearData() + "|size:" + count());

    int length = arrSingerName.length;
    int bulkInsertMax = 2000;
    // Example: 2500 names give insertCount 2 and lastCount 500, so the loop writes 2000 then 500.
    // 4000 names give insertCount 3, with a final pass of lastCount 0 that builds an empty array.
    int insertCount = length / bulkInsertMax + 1;
    int lastCount = length % bulkInsertMax;

    DebugLog.logAlways("jdoe", "SingerNameDao===length:" + length + "|insertCount:" + insertCount + "|lastCount:" + lastCount);
    try {
      for (int k = 0; k < insertCount; k++) {
        int songSize = k == insertCount - 1 ? lastCount : bulkInsertMax;
        ContentValues[] values = new ContentValues[songSize];
        for (int i = 0; i < songSize; i++) {
          values[i] = new ContentValues(1);
          // Index i + 2000 * k walks the input in order, chunk k covering names 2000k through
          // 2000k + songSize - 1.
          values[i].put("name", arrSingerName[i + bulkInsertMax * k]);
        }
        KGCommonApplication.getContext().getContentResolver().bulkInsert(
               SingerNameColumns.contentUri, values);
      }
      // Reached only when every chunk's bulkInsert returned without throwing. A failure partway
      // keeps the earlier chunks in the table and leaves the flag false.
      CommonSettingPrefs.getInstance().setHasSaveSingerNameToDb(true);

      DebugLog.logAlways("jdoe", "SingerNameDao===end bulkInsertSingerName true size:" + count());
      return true;
    } catch (Exception e) {
      DebugLog.logError("jdoe", "exception:" + e.getMessage());
      e.printStackTrace();

      DebugLog.logAlways("jdoe", "SingerNameDao===end bulkInsertSingerName false size:" + count());
      return false;
    }
  }

  /**
   * Asks the provider for count(*) and reads column 0 of the first row; a null cursor or any
   * exception yields 0.
   */
  public static int count() {
    int ret = 0;
    String countColumns = "count(*)";
    String[] columns = new String[]{countColumns};
    Cursor cursor = null;

    try {
      cursor = DatabaseQuery.query(KGCommonApplication.getContext(), SingerNameColumns.contentUri, columns, null, null, null);

      if (cursor == null) {
        if (cursor != null) {
          cursor.close();
        }

        return 0;
      }
      cursor.moveToFirst();
      ret =  cursor.getInt(0);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return ret;
  }

}
