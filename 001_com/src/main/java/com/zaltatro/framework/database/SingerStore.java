/*
 * Mirrors a list of singers into the table at KgSingerUserContract.contentUri by storing TagInfo
 * objects field by field, and reads them back into a map keyed by singer name. insertSingers
 * writes them as one bulk insert and clearSingers empties the table. queryAllSingers hands its
 * cursor to readSingers, which walks and closes it. Failures while clearing or reading are printed
 * and swallowed, so readers get an empty or partial map instead of an exception.
 */
package com.zaltatro.framework.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.zaltatro.android.mymusic.model.TagInfo;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.database.utils.BatchOperationUtil;
import com.tencent.qmethod.pandoraex.monitor.ContactsMonitor;

import java.util.HashMap;
import java.util.List;

public class SingerStore {
    /**
     * Column mapping is tag name to singer_avatar, tag id to singer_id, tag value to singer_name
     * and tag type to singer_settled; readSingers applies the reverse. Returns -1 for a null or
     * empty list, otherwise whatever BatchOperationUtil.bulkInsert returns.
     */
    public static int insertSingers(List<TagInfo> list) {
        if (list == null || list.size() == 0) {
            return -1;
        }
        int size = list.size();
        ContentValues[] contentValuesArr = new ContentValues[size];
        for (int i = 0; i < size; i++) {
            TagInfo tagInfo = list.get(i);
            contentValuesArr[i] = new ContentValues();
            contentValuesArr[i].put("singer_avatar", tagInfo.getTagName());
            contentValuesArr[i].put("singer_id", Integer.valueOf(tagInfo.getTagId()));
            contentValuesArr[i].put("singer_name", tagInfo.getTagValue());
            contentValuesArr[i].put("singer_settled", Integer.valueOf(tagInfo.getTagType()));
        }
        return BatchOperationUtil.bulkInsert(KGCommonApplication.getContext(), KgSingerUserContract.contentUri, contentValuesArr);
    }

    public static void clearSingers() {
        try {
            KGCommonApplication.getContext().getContentResolver().delete(KgSingerUserContract.contentUri, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception from the query yields a fresh empty map, the same result an empty table gives.
     */
    public static HashMap<String, TagInfo> queryAllSingers() {
        try {
            return readSingers(ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(), KgSingerUserContract.contentUri, null, null, null, null));
        } catch (Exception e) {
            e.printStackTrace();
            return new HashMap<>();
        }
    }

    private static HashMap<String, TagInfo> readSingers(Cursor cursor) {
        HashMap<String, TagInfo> hashMap = new HashMap<>();
        // A null or already closed cursor gives an empty map, and no close is attempted.
        if (cursor == null || cursor.isClosed()) {
            return hashMap;
        }
        try {
            // On an empty cursor moveToFirst leaves it past the last row, so the loop body never
            // runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                TagInfo tagInfo = new TagInfo();
                tagInfo.setTagId(cursor.getInt(cursor.getColumnIndex("singer_id")));
                tagInfo.setTagValue(cursor.getString(cursor.getColumnIndex("singer_name")));
                tagInfo.setTagType(cursor.getInt(cursor.getColumnIndex("singer_settled")));
                tagInfo.setTagName(cursor.getString(cursor.getColumnIndex("singer_avatar")));
                // The map is keyed by singer name, so when two rows share a name the later row
                // replaces the earlier one.
                hashMap.put(tagInfo.getTagValue(), tagInfo);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            // An exception in the middle of the loop keeps the entries read so far, and those are
            // returned.
            e.printStackTrace();
        } finally {
            try {
                cursor.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return hashMap;
    }
}
