/*
 * Maps old song hashes to new ones in a content-provider table at ThirdSongsContract.CONTENT_URI,
 * using the application's ContentResolver. Single-row lookups run their query through
 * ContactsMonitor.query and hand the cursor to readStringColumn or readIsThird, which read the
 * first row and close the cursor. insertHashPair first calls queryIsThird so that only one row per
 * old hash is inserted. queryNewHashesByOldHashes looks up many hashes at once by building one
 * escaped IN clause.
 */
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

public class ThirdSongHashDao {
    /**
     * Number of batch queries in flight. It goes up before the provider query and down after it,
     * and it is only read by debug logging.
     */
    private static volatile int queryCount = 0;

    /**
     * Returns the new row id, or -1 when queryIsThird finds a row for oldHash (it returns the
     * stored 0 or 1 rather than -1) or when the insert yields no URI. A failed lookup also gives
     * -1, so the insert is still tried.
     */
    public static long insertHashPair(String oldHash, String newHash) {
        if (queryIsThird(oldHash) != -1) {
            return -1;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("old_hash", oldHash);
        contentValues.put("new_hash", newHash);
        // A row without a new hash marks a third-party song
        contentValues.put("is_third", Integer.valueOf(TextUtils.isEmpty(newHash) ? 1 : 0));
        Uri insert = KGCommonApplication.getContext().getContentResolver().insert(ThirdSongsContract.CONTENT_URI, contentValues);
        if (insert != null) {
            // parseId reads the id from the last path segment, so a returned URI ending in /7
            // gives 7.
            return ContentUris.parseId(insert);
        }
        return -1;
    }

    /**
     * Gives the old_hash of the first row matching newHash, or null when there is no row. If the
     * query throws, the cursor stays null and readStringColumn returns null.
     */
    public static String findOldHashByNewHash(String newHash) {
        Cursor cursor = null;
        try {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), ThirdSongsContract.CONTENT_URI, null, "new_hash =?", new String[]{newHash}, null);
        } catch (Exception e) {
        }
        return readStringColumn(cursor, "old_hash");
    }

    public static String findNewHashByOldHash(String oldHash) {
        Cursor cursor = null;
        try {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), ThirdSongsContract.CONTENT_URI, null, "old_hash =?", new String[]{oldHash}, null);
            // readStringColumn closes the cursor itself. The catch below only closes it when the
            // query or the read throws.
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
     * Returns an empty map for null or empty input, or when every entry is empty. If the query or
     * the loop fails, it returns whatever pairs were gathered before the failure.
     */
    public static HashMap<String, String> queryNewHashesByOldHashes(ArrayList<String> oldHashes) {
        HashMap<String, String> newHashByOld = new HashMap<>();
        if (oldHashes == null || oldHashes.size() == 0) {
            return newHashByOld;
        }
        Iterator<String> it = oldHashes.iterator();
        StringBuilder escaped = new StringBuilder();
        while (it.hasNext()) {
            String hash = it.next();
            if (!TextUtils.isEmpty(hash)) {
                if (escaped.length() != 0) {
                    escaped.append(", ");
                }
                // sqlEscapeString wraps the value in single quotes and doubles any inner quote.
                // For example, the list ["a", "", "b'c"] becomes 'a', 'b''c'.
                escaped.append(DatabaseUtils.sqlEscapeString(hash));
            }
        }
        String hashList = escaped.toString();
        // Every entry was empty, so there is nothing to query.
        if (TextUtils.isEmpty(hashList)) {
            return newHashByOld;
        }
        String selection = "old_hash IN ( " + hashList + " ) ";
        Cursor cursor = null;
        try {
            queryCount++;
            if (DebugLog.isDebug) {
                DebugLog.info("wwhLog", "begin query tihrd song dao size :" + oldHashes.size() + "query Count :" + queryCount);
            }
            long currentTimeMillis = System.currentTimeMillis();
            // No selection args are passed because the values are already inlined and escaped in
            // the selection string.
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), ThirdSongsContract.CONTENT_URI, null, selection, null, null);
            queryCount--;
            if (DebugLog.isDebug) {
                DebugLog.info("wwhLog", "query third song done ,coast time :" + (System.currentTimeMillis() - currentTimeMillis) + "query Count :" + queryCount);
            }
            cursor.moveToFirst();
            // If old_hash appears on more than one row, the later row overwrites the earlier one
            // in the map.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                String oldHash = cursor.getString(cursor.getColumnIndexOrThrow("old_hash"));
                String newHash = cursor.getString(cursor.getColumnIndexOrThrow("new_hash"));
                // Keeps only hashes that were asked for. contains is a linear scan of the input
                // list.
                if (oldHashes.contains(oldHash)) {
                    newHashByOld.put(oldHash, newHash);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return newHashByOld;
    }

    /**
     * Returns the number of rows the provider reports as deleted.
     */
    public static int deleteByOldHash(String oldHash) {
        return KGCommonApplication.getContext().getContentResolver().delete(ThirdSongsContract.CONTENT_URI, "old_hash =?", new String[]{oldHash});
    }

    /**
     * Returns the stored is_third flag: 1 when the row was inserted with an empty new hash,
     * otherwise 0. Returns -1 when no row exists or the query fails, and insertHashPair reads -1
     * as "no row".
     */
    public static int queryIsThird(String oldHash) {
        Cursor cursor = null;
        try {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), ThirdSongsContract.CONTENT_URI, null, "old_hash =?", new String[]{oldHash}, null);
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
        int isThird = -1;
        try {
            // Checking getCount first means an empty result keeps the -1 default instead of
            // reading from an empty cursor.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                isThird = cursor.getInt(cursor.getColumnIndexOrThrow("is_third"));
            }
        } catch (Exception e) {
            isThird = -1;
        }
        try {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            // If closing fails, -1 is returned even when the flag was already read.
            return -1;
        }
        return isThird;
    }

    /** Reads the given column from the first row and closes the cursor; null when there is no row or on failure. */
    private static String readStringColumn(Cursor cursor, String column) {
        String value = null;
        try {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                value = cursor.getString(cursor.getColumnIndexOrThrow(column));
            }
        } catch (Exception e) {
            e.printStackTrace();
            value = null;
        }
        try {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If closing fails, the value already read is thrown away.
            return null;
        }
        return value;
    }
}
