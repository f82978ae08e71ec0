/*
 * Declares the operations the history screen calls to load, refresh, delete, clear and release
 * records.
 */
package com.zaltatro.android.audioidentify.history;

public interface HistoryDataSource {

    void loadHistory();

    void deleteSong(long song_id, int position);

    void refreshHistory();

    void clearHistory();

    void release();

}
