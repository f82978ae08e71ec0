package com.zaltatro.common.filemanager.dao;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.filemanager.ThirdSongsContract;
import com.zaltatro.common.utils.DebugLog;
import com.tencent.qmethod.pandoraex.monitor.ContactsMonitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Static helpers over the ThirdSongsContract provider, which maps an old hash to a new hash and an
 * is_third flag. Every read goes through ContactsMonitor.query with the application context's
 * resolver.
 */
public class ThirdSongHashDao {
    private static volatile int queryCount = 0;

    /**
     * Inserts only when queryIsThird finds no row for the old hash. A failed lookup also yields -1
     * and so still allows the insert. Returns the id parsed from the provider's URI, or -1 when a
     * row exists or the insert returns null.
     */
    public static long insertHashPair(String str, String str2) {
        if (queryIsThird(str) != -1) {
            return -1;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("old_hash", str);
        contentValues.put("new_hash", str2);
        // A row without a new hash marks a third-party song
        contentValues.put("is_third", Integer.valueOf(TextUtils.isEmpty(str2) ? 1 : 0));
        Uri insert = KGCommonApplication.getContext().getContentResolver().insert(ThirdSongsContract.CONTENT_URI, contentValues);
        if (insert != null) {
            return ContentUris.parseId(insert);
        }
        return -1;
    }

    /**
     * A query that throws is swallowed and leaves the cursor null, so the result is null, the same
     * as no match. Only the first matching row is read.
     */
    public static String findOldHashByNewHash(String str) {
        Cursor cursor = null;
        try {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), ThirdSongsContract.CONTENT_URI, null, "new_hash =?", new String[]{str}, null);
        } catch (Exception e) {
        }
        return readStringColumn(cursor, "old_hash");
    }

    /**
     * readStringColumn closes the cursor on the normal path. The catch only runs if the query
     * itself throws.
     */
    public static String findNewHashByOldHash(String str) {
        Cursor cursor = null;
        try {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), ThirdSongsContract.CONTENT_URI, null, "old_hash =?", new String[]{str}, null);
            return readStringColumn(cursor, "new_hash");
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
    }

    /**
     * Null or empty hashes are skipped. Each remaining one is quoted by sqlEscapeString so it can
     * sit inside the IN list. For example, ["a", "", "b"] gives old_hash IN ( 'a', 'b' ). A null
     * or empty list, or one with only empty entries, returns an empty map without querying.
     */
    public static HashMap<String, String> queryNewHashesByOldHashes(ArrayList<String> arrayList) {
        HashMap<String, String> hashMap = new HashMap<>();
        if (arrayList == null || arrayList.size() == 0) {
            return hashMap;
        }
        Iterator<String> it = arrayList.iterator();
        StringBuilder sb = new StringBuilder();
        while (it.hasNext()) {
            String next = it.next();
            if (!TextUtils.isEmpty(next)) {
                if (sb.length() != 0) {
                    sb.append(", ");
                }
                sb.append(DatabaseUtils.sqlEscapeString(next));
            }
        }
        String sb2 = sb.toString();
        if (TextUtils.isEmpty(sb2)) {
            return hashMap;
        }
        String str = "old_hash IN ( " + sb2 + " ) ";
        Cursor cursor = null;
        try {
            // queryCount only feeds the two debug log lines.
            queryCount++;
            if (DebugLog.isDebug) {
                DebugLog.info("wwhLog", "begin query tihrd song dao size :" + arrayList.size() + "query Count :" + queryCount);
            }
            long currentTimeMillis = System.currentTimeMillis();
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), ThirdSongsContract.CONTENT_URI, null, str, null, null);
            queryCount--;
            if (DebugLog.isDebug) {
                DebugLog.info("wwhLog", "query third song done ,coast time :" + (System.currentTimeMillis() - currentTimeMillis) + "query Count :" + queryCount);
            }
            cursor.moveToFirst();
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                String string = cursor.getString(cursor.getColumnIndexOrThrow("old_hash"));
                String string2 = cursor.getString(cursor.getColumnIndexOrThrow("new_hash"));
                // Rows are kept only when their old hash was asked for. If several rows share an
                // old hash, the last one read wins.
                if (arrayList.contains(string)) {
                    hashMap.put(string, string2);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed whether the loop finished or a read threw.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return hashMap;
    }

    public static int deleteByOldHash(String str) {
        return KGCommonApplication.getContext().getContentResolver().delete(ThirdSongsContract.CONTENT_URI, "old_hash =?", new String[]{str});
    }

    /**
     * Returns is_third of the first matching row: insertHashPair stores 1 when the new hash is
     * empty and 0 otherwise. Returns -1 when there is no row or the query fails.
     */
    public static int queryIsThird(String str) {
        Cursor cursor = null;
        try {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), ThirdSongsContract.CONTENT_URI, null, "old_hash =?", new String[]{str}, null);
            return readIsThird(cursor);
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            e.printStackTrace();
            return -1;
        }
    }

    /** Reads "is_third" from the first row and closes the cursor; -1 when there is no row or on failure. */
    private static int readIsThird(Cursor cursor) {
        int i = -1;
        try {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                i = cursor.getInt(cursor.getColumnIndexOrThrow("is_third"));
            }
        } catch (Exception e) {
            i = -1;
        }
        try {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            return -1;
        }
        return i;
    }

    /** Reads the given column from the first row and closes the cursor; null when there is no row or on failure. */
    private static String readStringColumn(Cursor cursor, String str) {
        String str2 = null;
        try {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                str2 = cursor.getString(cursor.getColumnIndexOrThrow(str));
            }
        } catch (Exception e) {
            e.printStackTrace();
            str2 = null;
        }
        try {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return str2;
    }
}
