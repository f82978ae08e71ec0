package com.zaltatro.framework.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.database.contract.ProviderContract;

import java.util.ArrayList;
import java.util.List;

/**
 * The play record table (kugou_play_record) that PlayRecordReporter inserts into: KGPlayerManager
 * reads the rows of a type and, when a track stops (message 2), updates its row.
 */
public class PlayRecordDao {

    /** Ids of the rows of that record type. */
    public static List<Long> getRecords(int type) {
        List<Long> ids = new ArrayList<Long>();
        Cursor cursor = null;
        try {
            cursor = KGCommonApplication.getContext().getContentResolver().query(
                    ProviderContract.PlayRecords.tableUri, new String[]{"_id"}, "type = ?",
                    new String[]{String.valueOf(type)}, null);
            while (cursor != null && cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ids;
    }

    /** Writes the time listened (ms; the player's position, or the full duration when paused) into the row. */
    public static boolean updatePlayDuration(long id, long listenedMs) {
        ContentValues values = new ContentValues();
        values.put("position", listenedMs);
        return update(id, values);
    }

    public static boolean updatePlayType(long id, int type) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        return update(id, values);
    }

    private static boolean update(long id, ContentValues values) {
        if (id <= 0) {
            return false;
        }
        try {
            return KGCommonApplication.getContext().getContentResolver().update(
                    ProviderContract.PlayRecords.tableUri, values, "_id = ?",
                    new String[]{String.valueOf(id)}) > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
