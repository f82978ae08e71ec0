package com.zaltatro.android.recentweek;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.recentweek.entity.RecentWeekData;

import java.util.ArrayList;

/**
 * What RecentWeekHelper reports about a user's recent week. Each page overrides the hooks it
 * needs: the summary pages onLoaded, the song list the song hooks. Results come on the main
 * thread.
 */
public abstract class RecentWeekCallback {

    /** The week's summary (song count, cover, rank) of RecentWeekHelper.load or loadRank. */
    public void onLoaded(RecentWeekData data) {
    }

    /** A song load started; called on the caller's thread. */
    public void onLoadStart() {
    }

    public void onProgress(int progress) {
    }

    /** The end of a song load: success with the songs, or failure with null. */
    public void onResult(boolean success, ArrayList<KGSong> results) {
    }

    /** True once the page no longer wants the result; a pending load then reports nothing. */
    public boolean isInterrupted() {
        return false;
    }

    public void onSongsLoaded(ArrayList<KGSong> results) {
    }

    public void onLoadFailed() {
    }

    public void onDataChanged() {
    }

    /** The number of songs the last load gave. */
    public void onCountChanged(int count) {
    }

    /** The list that a load from the day's cache fills; null when the page keeps none. */
    public ArrayList<KGSong> getCachedSongs() {
        return null;
    }

    /** The list that a load from the server fills; null when the page keeps none. */
    public ArrayList<KGSong> getPendingSongs() {
        return null;
    }
}
