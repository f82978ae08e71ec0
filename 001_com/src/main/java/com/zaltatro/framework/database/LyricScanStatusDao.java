/*
 * Stores and loads lyric scan status in the lyricscanstatus table, one row per hash and status
 * pair. insert writes a single LyricLine, and findAll reads every row into a map keyed by hash.
 */
package com.zaltatro.framework.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.lyric.entiy.LyricLine;
import com.tencent.qmethod.pandoraex.monitor.ContactsMonitor;

import java.util.HashMap;

public class LyricScanStatusDao {
    private static ContentValues toContentValues(LyricLine lyricLine) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("hash", lyricLine.getHash());
        contentValues.put("status", Integer.valueOf(lyricLine.getStatus()));
        return contentValues;
    }

    /**
     * Reads every row into the map and closes the cursor in finally, including on error. A row
     * with a repeated hash overwrites the earlier one, so the last row read wins. If a read
     * throws, the error is caught and the rows mapped so far are returned.
     */
    private static HashMap<String, LyricLine> fromCursor(Cursor cursor) {
        HashMap<String, LyricLine> hashMap = new HashMap<>();
        if (cursor == null || cursor.isClosed()) {
            return hashMap;
        }
        try {
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    LyricLine lyricLine = new LyricLine();
                    lyricLine.setHash(cursor.getString(cursor.getColumnIndex("hash")));
                    lyricLine.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                    hashMap.put(lyricLine.getHash(), lyricLine);
                    cursor.moveToNext();
                }
                return hashMap;
            } catch (Exception e) {
                e.printStackTrace();
                return hashMap;
            }
        } finally {
            try {
                cursor.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Same contract as LyricListDao.insert: returns the new id, or -1 for a null line, a null URI
     * or an IllegalArgumentException.
     */
    public static long insert(LyricLine lyricLine) {
        if (lyricLine == null) {
            return -1L;
        }
        try {
            Uri insert = KGCommonApplication.getContext().getContentResolver().insert(LyricScanStatusTable.contentUri, toContentValues(lyricLine));
            if (insert != null) {
                return ContentUris.parseId(insert);
            }
            return -1L;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return -1L;
        }
    }

    /**
     * A null cursor gives an empty map through fromCursor; only an IllegalArgumentException from
     * the query is caught here.
     */
    public static HashMap<String, LyricLine> findAll() {
        try {
            return fromCursor(ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), LyricScanStatusTable.contentUri, null, null, null, null));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return new HashMap<>();
        }
    }
}
