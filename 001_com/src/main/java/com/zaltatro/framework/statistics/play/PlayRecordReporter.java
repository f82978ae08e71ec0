package com.zaltatro.framework.statistics.play;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.zaltatro.framework.database.contract.ProviderContract;

/**
 * Writes one row of the play record table (kugou_play_record) when a track starts playing.
 * KGPlayerManager keeps the returned row id and, when the track stops, hands it on (message 2)
 * so that the row's listened duration and type are updated.
 */
public class PlayRecordReporter {

    /**
     * Inserts the record: audioid is the song id, type the record type (2 while buffering, 3 for a
     * downloaded/local/offline file, 4 otherwise), duration the track's duration in ms, ext1 the
     * song name and ext2 its hash.
     *
     * @return the new row id, or 0 when nothing was written
     */
    public static long record(Context context, long songId, long durationMs, int type, String songName,
            String songHash) {
        if (context == null) {
            return 0L;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("audioid", songId);
            values.put("type", type);
            values.put("position", 0);
            values.put("duration", durationMs);
            values.put("ext1", songName);
            values.put("ext2", songHash);
            Uri uri = context.getContentResolver().insert(ProviderContract.PlayRecords.tableUri, values);
            return uri != null ? ContentUris.parseId(uri) : 0L;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0L;
    }
}
