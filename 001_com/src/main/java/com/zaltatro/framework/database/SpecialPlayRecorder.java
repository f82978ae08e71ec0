package com.zaltatro.framework.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.zaltatro.common.app.KGCommonApplication;

/**
 * Counts the plays of a user's playlists by day in the collect_special_play table: one row per day
 * and playlist, whose special_count grows when play moves on to that playlist from another one and
 * whose full_count grows for each song of it listened to past the threshold.
 */
public class SpecialPlayRecorder {

    /** The playlist of the last recorded play; "" after a play from no playlist. */
    public static volatile String lastSpecialId = "";

    public static synchronized void record(int specialId, String globalId, long time, String day, boolean fullListened) {
        boolean newPlay = !globalId.equals(lastSpecialId);
        lastSpecialId = globalId;
        ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(CollectSpecialPlayContract.contentUri,
                    new String[]{"_id", "special_count", "full_count"},
                    "play_time = ? AND global_id = ?", new String[]{day, globalId}, null);
            if (cursor != null && cursor.moveToFirst()) {
                if (!newPlay && !fullListened) {
                    return;
                }
                ContentValues values = new ContentValues();
                values.put("special_count", cursor.getInt(1) + (newPlay ? 1 : 0));
                values.put("full_count", cursor.getInt(2) + (fullListened ? 1 : 0));
                resolver.update(CollectSpecialPlayContract.contentUri, values, "_id = ?",
                        new String[]{String.valueOf(cursor.getLong(0))});
            } else {
                ContentValues values = new ContentValues();
                values.put("play_time", day);
                values.put("global_id", globalId);
                values.put("special_id", String.valueOf(specialId));
                values.put("time_cycle", 1);
                values.put("special_count", 1);
                values.put("full_count", fullListened ? 1 : 0);
                resolver.insert(CollectSpecialPlayContract.contentUri, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
