/*
 * Reads and writes rows of the apm_info table through the app's ContentResolver, so every call
 * goes through the content provider and no database is opened here. Rows are grouped by a type
 * string. saveTime and saveBusiness each insert one row keyed by type and identify, loadRecords
 * folds all rows of one type into a SessionRecord, and deleteByType drops them.
 */
package com.zaltatro.common.apm.auto;

import android.content.ContentValues;
import android.database.Cursor;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.apm.auto.session.record.SessionRecord;
import com.zaltatro.common.utils.DebugLog;
import com.tencent.qmethod.pandoraex.monitor.ContactsMonitor;

import java.util.HashMap;
import java.util.Map;

public class ApmDao {

    /**
     * 某次操作的记录
     */
    public static SessionRecord loadRecords(String type) {
        // The record wraps these two maps, so filling them in the loop below fills the returned
        // record. The method returns it, possibly empty, even when the query or the loop fails.
        Map<String, String> stringMap = new HashMap<>();
        Map<String, Long> longMap = new HashMap<>();
        SessionRecord sessionRecord = new SessionRecord(type, stringMap, longMap);

        Cursor cursor = null;
        try {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(),
                    ApmTable.queryUri, null, "SELECT type,_id,identify,time,bussiness FROM apm_info WHERE type=? ", new String[]{type}, null);
            // The inner catch keeps whatever rows were read before a failure. It also covers a
            // null cursor, whose moveToNext throws here.
            try {

                while (cursor.moveToNext()) {
                    String identity = cursor.getString(cursor.getColumnIndexOrThrow("identify"));
                    long duration = cursor.getInt(cursor.getColumnIndexOrThrow("time"));
                    String bussness = cursor.getString(cursor.getColumnIndexOrThrow("bussiness"));
                    // A positive time makes the row a timing entry. Otherwise a non-empty
                    // bussiness value makes it a business entry, and a row with neither is
                    // dropped. Example: time 120 goes to longMap as 120, and time 0 with bussiness
                    // "x" goes to stringMap. A repeated identify keeps the last row read.
                    if (duration > 0) {
                        longMap.put(identity, duration);
                    } else if (bussness != null && bussness.length() > 0) {
                        stringMap.put(identity, bussness);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return sessionRecord;
    }

    /**
     * saveTime
     */
    public static void saveTime(String type, String timeKey, long duration) {
        ContentValues cv = new ContentValues();
        cv.put("type", type);
        cv.put("identify", timeKey);
        cv.put("time", duration);
        KGCommonApplication.getContext().getContentResolver().insert(ApmTable.insertUri, cv);
    }

    /**
     * saveBusiness
     */
    public static void saveBusiness(String type, String timeKey, String bussiness) {
        ContentValues cv = new ContentValues();
        cv.put("type", type);
        cv.put("identify", timeKey);
        cv.put("bussiness", bussiness);
        KGCommonApplication.getContext().getContentResolver().insert(ApmTable.insertUri, cv);
    }

    /**
     * 删除缓存信息
     */
    public static void deleteByType(String type) {
        String where = "type=?";
        String[] selectionArgs = {type};
        // i is the row count the provider reports as deleted, and it is 0 when the provider's
        // delete failed.
        int i = KGCommonApplication.getContext().getContentResolver().delete(ApmTable.insertUri, where, selectionArgs);
        if (DebugLog.isDebug) {
            DebugLog.e("ApmDao", "受影响的行" + i);
        }
    }
}
