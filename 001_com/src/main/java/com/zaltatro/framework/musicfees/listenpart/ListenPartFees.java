package com.zaltatro.framework.musicfees.listenpart;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The play queue's trial-listen parts (试听块): keeps the part offsets that the queue's songs carry
 * in the listen-part table. It only stores what the songs already hold; it grants nothing.
 */
public class ListenPartFees {

    /** What the player does once the queue's parts are refreshed. */
    public interface Callback {
        /** The queue's part data changed; the queue is shown again. */
        void onChanged();

        /** A song's part data was stored; the player restarts it if it is the locked current song. */
        void insertData(KGMusicWrapper wrapper);
    }

    /** Stores the part offsets of the songs added to the queue. */
    public static void saveWrappers(KGMusicWrapper[] wrappers, ArrayList<KGMusicWrapper> playlist) {
        if (wrappers == null || wrappers.length == 0) {
            return;
        }
        FeeListenPartDao.insertAll(Arrays.asList(wrappers));
    }

    /** Stores the part offset of the song about to be played at a position. */
    public static void reportWrapper(KGMusicWrapper wrapper) {
        FeeListenPartDao.insert(wrapper);
    }

    /**
     * Stores the part offsets of the whole queue and tells the player the queue changed. A new
     * fee answer for the queue is not fetched here, so no song's part or lock changes.
     */
    public static void refresh(String tag, String source, KGMusicWrapper current, boolean currentLocked,
            List<KGMusicWrapper> playlist, Callback callback) {
        if (DebugLog.enabled) {
            DebugLog.log("refreshPlayQueue", "refresh listen parts, tag = " + tag + ", source = " + source
                    + ", currentLocked = " + currentLocked);
        }
        if (playlist != null && !playlist.isEmpty()) {
            FeeListenPartDao.insertAll(new ArrayList<KGMusicWrapper>(playlist));
        }
        if (callback != null) {
            callback.onChanged();
        }
    }
}
