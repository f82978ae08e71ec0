package com.zaltatro.framework.setting.preferences;

import com.zaltatro.framework.service.entity.KGMusicWrapper;

import java.util.ArrayList;

/**
 * Holds the songs whose play-history insert failed (KGPlayerManager's history message), so that
 * they are inserted again after the next successful insert.
 */
public class FailedPlayHistoryHolder {

    private static final FailedPlayHistoryHolder INSTANCE = new FailedPlayHistoryHolder();

    private ArrayList<KGMusicWrapper> failedHistory = new ArrayList<KGMusicWrapper>();

    public static FailedPlayHistoryHolder getInstance() {
        return INSTANCE;
    }

    /** The songs waiting for another history insert; never null. */
    public synchronized ArrayList<KGMusicWrapper> getFailedHistory() {
        return new ArrayList<KGMusicWrapper>(failedHistory);
    }

    /** Replaces the waiting songs; null clears them. */
    public synchronized void setFailedHistory(ArrayList<KGMusicWrapper> list) {
        failedHistory = list != null ? new ArrayList<KGMusicWrapper>(list) : new ArrayList<KGMusicWrapper>();
    }

    public synchronized void appendFailedHistory(KGMusicWrapper wrapper) {
        if (wrapper != null) {
            failedHistory.add(wrapper);
        }
    }
}
