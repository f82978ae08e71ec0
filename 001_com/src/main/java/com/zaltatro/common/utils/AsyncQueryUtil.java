package com.zaltatro.common.utils;

import android.os.Handler;
import android.os.Looper;

import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.common.musicfees.mediastore.entity.MediaItemEntity;
import com.zaltatro.common.musicfees.mediastore.entity.MusicFeesResponse;
import com.zaltatro.framework.musicfees.ListUtils;
import com.zaltatro.framework.musicfees.feesmgr.FeesDataUpdater;

import java.util.Collections;
import java.util.List;

/**
 * Fee queries (what the user has bought) that run off the main thread; the callbacks run on the
 * main thread.
 */
public class AsyncQueryUtil {

    public interface Callback {
        /** The song's fee entry, or null when the query failed. */
        void onResult(FeeSong song);
    }

    public interface QueryFinishCallback {
        /** true when the server answered and the fee store holds the answer. */
        void onQueryFinish(boolean finished);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** One song, asked as for playing. */
    public static void query(final MediaItemEntity item, final String module, final Callback callback) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MusicFeesResponse response = new ListUtils().queryFees(Collections.singletonList(item), module,
                        "play", 0, FeeRequestUtils.getRequestId(), false);
                List<FeeSong> songs = response != null && response.getStatus() == 1 ? response.getSongs() : null;
                final FeeSong song = songs != null && !songs.isEmpty() ? songs.get(0) : null;
                if (callback != null) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(song);
                        }
                    });
                }
            }
        });
    }

    /**
     * The songs, asked as for downloading; the answer goes into the fee store before the callback
     * (which may be null) runs, so the fee tasks that follow see what was bought.
     */
    public static void queryBought(final List<MediaItemEntity> items, final String module, final QueryFinishCallback callback) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MusicFeesResponse response = items == null || items.isEmpty() ? null : new ListUtils().queryFees(items,
                        module, "download", 0, FeeRequestUtils.getRequestId(), true);
                final boolean finished = response != null && response.getStatus() == 1 && response.getSongs() != null;
                if (finished) {
                    FeesDataUpdater.newTaskFactory().insertTask(response.getSongs()).executeInsert(false);
                }
                if (callback != null) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onQueryFinish(finished);
                        }
                    });
                }
            }
        });
    }
}
