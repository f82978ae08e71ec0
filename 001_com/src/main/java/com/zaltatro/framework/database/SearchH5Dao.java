/*
 * Stores and reads cached H5 entries, each made of id, expiry and URL strings, in the searchh5dao
 * table through the app's ContentResolver. insert turns an entry into ContentValues whose keys
 * match that table's columns and returns the new row id. queryAll fetches every row, and
 * readCursor folds the rows into a map keyed by h5Id. On a null entry, an IllegalArgumentException
 * from the resolver or no result, they fall back to -1 or an empty map.
 */
package com.zaltatro.framework.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.zaltatro.common.app.KGCommonApplication;
import com.tencent.qmethod.pandoraex.monitor.ContactsMonitor;

import java.util.HashMap;

public class SearchH5Dao {
    public static class SearchH5Entry {
        public String h5Id;//接口id,每个接口保存的key
        public String expiredTime;//到期时间
        public String h5Url;
    }

    /**
     * 新增一个
     *
     */
    public static long insert(SearchH5Entry entry) {
        if (entry == null)
            return -1;

        try {
            Uri result = KGCommonApplication.getContext().getContentResolver().insert(SearchH5DaoContract.contentUri, toContentValues(entry));
            // ContentUris.parseId takes the last path segment as the id, so a returned URI ending
            // in /5 gives 5. A null URI means no row was added and falls through to -1.
            if (result != null)
                return ContentUris.parseId(result);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return -1;
    }

    private static ContentValues toContentValues(SearchH5Entry entry) {
        ContentValues values = new ContentValues();
        values.put("h5id", entry.h5Id);
        values.put("expiredtime", entry.expiredTime);
        values.put("h5url", entry.h5Url);
        return values;
    }

    /**
     * 读取所有缓存的H5接口实体
     */
    public static HashMap<String, SearchH5Entry> queryAll() {
        Cursor cursor = null;
        try {
            // No projection, selection or sort order is given, so every column of every row comes
            // back.
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(),
                    SearchH5DaoContract.contentUri,
                    null,
                    null,
                    null,
                    null
            );
            // readCursor closes the cursor itself, which is why this method has no finally block
            // of its own.
            return readCursor(cursor);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return new HashMap<>();
    }

    private static HashMap<String, SearchH5Entry> readCursor(Cursor c) {
        HashMap<String, SearchH5Entry> map = new HashMap<>();

        if (c == null || c.isClosed())
            return map;

        try {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                SearchH5Entry entry = new SearchH5Entry();
                entry.h5Id = c.getString(c.getColumnIndex("h5id"));
                entry.expiredTime = c.getString(c.getColumnIndex("expiredtime"));
                entry.h5Url = c.getString(c.getColumnIndex("h5url"));
                // Rows sharing an h5Id overwrite one another, so the last one read wins. If a row
                // throws midway, the catch below keeps the entries already read and the finally
                // still closes the cursor.
                map.put(entry.h5Id, entry);
                c.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return map;
    }
}
