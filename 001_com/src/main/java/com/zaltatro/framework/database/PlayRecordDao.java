package com.zaltatro.framework.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.zaltatro.android.common.entity.AlbumItem;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.database.contract.ProviderContract;

import java.util.ArrayList;
import java.util.List;

/**
 * The play record table (kugou_play_record) that PlayRecordReporter inserts into: KGPlayerManager
 * reads the rows of a type and, when a track stops (message 2), updates its row. An album's play record (the
 * album page's played songs) is kept as the album's row of the recently played lists instead.
 */
public class PlayRecordDao {

    /**
     * Keeps an album's play record as its row of the recently played lists (PlaylistDao), which the history's
     * album tab reads by the record's type; notify posts the history's count event.
     */
    public static long insert(AlbumItem record, boolean notify) {
        record.setListId(record.getAlbumId());
        record.setListName(record.getAlbumName());
        record.setListImg(record.getImageUrl());
        record.setListCount(record.getSongCount());
        record.setLastPlayTime(record.getPlayTime());
        record.setIsAlbum(record.getType());
        return PlaylistDao.insertOrUpdatePlaylist(record, notify);
    }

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
