package com.zaltatro.framework.service.record;

import android.content.ContentValues;
import android.content.Context;

import com.zaltatro.framework.database.contract.ProviderContract;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

/**
 * The service's start/stop reports for the music player's current track (binder load()/open()).
 * A start writes one play record row through the statistics play record writer; the matching
 * stop writes the time listened since the start into that row's position.
 */
public class PlayRecordReporter {

    private static PlayRecordReporter instance;

    private final Context context;

    private long rowId;

    private long startTime;

    private PlayRecordReporter(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PlayRecordReporter getInstance(Context context) {
        if (instance == null) {
            instance = new PlayRecordReporter(context);
        }
        return instance;
    }

    /** Record type 4, as the player manager writes for a track that is neither buffering nor a local file. */
    public synchronized void reportStart(KGMusicWrapper wrapper, int playSource) {
        rowId = com.zaltatro.framework.statistics.play.PlayRecordReporter.record(context, wrapper.getAudioId(),
                wrapper.getDuration(), 4, wrapper.getDisplayName(), wrapper.getHashValue());
        startTime = System.currentTimeMillis();
    }

    public synchronized void reportStop(KGMusicWrapper wrapper, int playSource) {
        if (rowId <= 0) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("position", System.currentTimeMillis() - startTime);
            context.getContentResolver().update(ProviderContract.PlayRecords.tableUri, values,
                    "_id = ?", new String[]{String.valueOf(rowId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        rowId = 0;
    }
}
