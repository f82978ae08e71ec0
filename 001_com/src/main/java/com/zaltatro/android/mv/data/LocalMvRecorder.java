package com.zaltatro.android.mv.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.database.MvRecentContract;

/**
 * Keeps the recently played videos (table mv_recent): one row per MV hash, with the time it was
 * last played. A local song's MV is recorded when it starts playing.
 */
public class LocalMvRecorder {

    private static volatile LocalMvRecorder instance;

    public static LocalMvRecorder getInstance() {
        if (instance == null) {
            synchronized (LocalMvRecorder.class) {
                if (instance == null) {
                    instance = new LocalMvRecorder();
                }
            }
        }
        return instance;
    }

    /**
     * Moves the row of the song's MV to now, or adds one. The write runs off the calling thread; a
     * song without an MV hash records nothing.
     */
    public void record(LocalMusic music) {
        final String hash = music.getMvHash();
        if (TextUtils.isEmpty(hash)) {
            return;
        }
        final long playTime = System.currentTimeMillis();
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("hash", hash);
                values.put("recent_time", playTime);
                try {
                    ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();
                    if (resolver.update(MvRecentContract.contentUri, values, "hash = ?", new String[]{hash}) <= 0) {
                        resolver.insert(MvRecentContract.contentUri, values);
                    }
                } catch (Exception e) {
                    DebugLog.logException(e);
                }
            }
        });
    }
}
