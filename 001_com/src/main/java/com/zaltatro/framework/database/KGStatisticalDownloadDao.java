/*
 * Static helpers that write and read download statistics rows through the content resolver at
 * StatisticalDownloadProfile.tableUri. Both public insert overloads build a DownloadRecord and
 * funnel it into one private insert that maps its fields to columns. Lookups call getRecords,
 * which fetches every row ordered by _id and turns the cursor into a list, then scan that list in
 * memory. Deletes go straight to the resolver, either by a raw _id list or by a bound file key.
 */
package com.zaltatro.framework.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.zaltatro.android.common.entity.DownloadRecord;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.database.contract.ProviderContract;
import com.tencent.qmethod.pandoraex.monitor.ContactsMonitor;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class KGStatisticalDownloadDao {
    /**
     * Only the file key is set; every other column takes whatever a new DownloadRecord holds by
     * default.
     */
    public static long insertDownloadRecord(String str) {
        DownloadRecord downloadRecord = new DownloadRecord();
        downloadRecord.setFilekey(str);
        return insertDownloadRecord(downloadRecord);
    }

    /**
     * Records the file key with its download source in ext1, where getSourceIfExist reads it back.
     * DownloadStatisticsListener calls this through reflection as (String, String).
     */
    public static long insertDownloadRecord(String fileKey, String source) {
        DownloadRecord downloadRecord = new DownloadRecord();
        downloadRecord.setFilekey(fileKey);
        downloadRecord.setExt1(source);
        return insertDownloadRecord(downloadRecord);
    }

    /**
     * Returns the new row id parsed from the URI the resolver hands back, or -1 when the resolver
     * returns null or any step throws.
     */
    private static long insertDownloadRecord(DownloadRecord downloadRecord) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("filekey", downloadRecord.getFilekey());
            contentValues.put("mediasource", Integer.valueOf(downloadRecord.getMediaSource()));
            contentValues.put("ext1", downloadRecord.getExt1());
            contentValues.put("ext2", downloadRecord.getExt2());
            contentValues.put("ext3", downloadRecord.getExt3());
            contentValues.put("add_date", Long.valueOf(downloadRecord.getAddDate()));
            contentValues.put("modified_date", Long.valueOf(downloadRecord.getModifiedDate()));
            Uri insert = KGCommonApplication.getContext().getContentResolver().insert(ProviderContract.StatisticalDownloadProfile.tableUri, contentValues);
            if (insert != null) {
                return ContentUris.parseId(insert);
            }
            return -1L;
        } catch (Exception e) {
            e.printStackTrace();
            return -1L;
        }
    }

    public static boolean checkExistByFilekey(String str) throws Throwable {
        // Loads the whole table and scans it in memory, so cost grows with row count. A row with a
        // null filekey does not match and the scan continues.
        ArrayList<DownloadRecord> records = getRecords();
        try {
            Iterator<DownloadRecord> it = records.iterator();
            while (it.hasNext()) {
                // A null str throws NullPointerException here, which the catch turns into false;
                // with an empty table the loop never runs and false comes back directly.
                if (str.equals(it.next().getFilekey())) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String getSourceIfExist(String str) throws Throwable {
        ArrayList<DownloadRecord> records = getRecords();
        try {
            Iterator<DownloadRecord> it = records.iterator();
            while (it.hasNext()) {
                DownloadRecord next = it.next();
                // Rows come sorted by _id, so the lowest matching _id wins. ext1 is returned as
                // the source and may be null. No match gives "".
                if (str.equals(next.getFilekey())) {
                    return next.getExt1();
                }
            }
            return "";
        } catch (Exception e) {
            // A null str with a non-empty table also ends here through NullPointerException,
            // giving "".
            e.printStackTrace();
            return "";
        }
    }

    private static ArrayList<DownloadRecord> getRecords() throws Throwable {
        Cursor cursor = null;
        try {
            // Sorting by _id fixes the scan order getSourceIfExist relies on. On success
            // getRecordsFromCursor closes the cursor; the catch below closes it only when building
            // the list throws, for example when a column is missing.
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), ProviderContract.StatisticalDownloadProfile.tableUri, null, null, null, "_id");
            return getRecordsFromCursor(cursor);
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
            // Any query or read failure looks to callers like an empty table.
            return new ArrayList<>();
        }
    }

    public static void deleteRecordByID(String str) {
        // str goes into the clause unquoted and must be a comma-separated id list: "3,7" gives
        // "_id in (3,7)".
        KGCommonApplication.getContext().getContentResolver().delete(ProviderContract.StatisticalDownloadProfile.tableUri, "_id in (" + str + ")", null);
    }

    public static void deleteRecordByFileKey(String str) {
        // Removes every row with that file key, passed as a bound argument, so duplicates all go
        // at once.
        KGCommonApplication.getContext().getContentResolver().delete(ProviderContract.StatisticalDownloadProfile.tableUri, "filekey = ?", new String[]{str});
    }

    private static ArrayList<DownloadRecord> getRecordsFromCursor(Cursor cursor) {
        ArrayList<DownloadRecord> arrayList = new ArrayList<>();
        if (cursor != null) {
            // On an empty cursor moveToFirst leaves it after the last row, so the loop body never
            // runs and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                DownloadRecord downloadRecord = new DownloadRecord();
                // getColumnIndexOrThrow throws IllegalArgumentException for a missing column,
                // which getRecords catches. _id is read as an int.
                downloadRecord.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                downloadRecord.setFilekey(cursor.getString(cursor.getColumnIndexOrThrow("filekey")));
                downloadRecord.setMediaSource(cursor.getInt(cursor.getColumnIndexOrThrow("mediasource")));
                downloadRecord.setExt1(cursor.getString(cursor.getColumnIndexOrThrow("ext1")));
                downloadRecord.setExt2(cursor.getString(cursor.getColumnIndexOrThrow("ext2")));
                downloadRecord.setExt3(cursor.getString(cursor.getColumnIndexOrThrow("ext3")));
                downloadRecord.setAddDate(cursor.getLong(cursor.getColumnIndexOrThrow("add_date")));
                downloadRecord.setModifiedDate(cursor.getLong(cursor.getColumnIndexOrThrow("modified_date")));
                arrayList.add(downloadRecord);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return arrayList;
    }
}
