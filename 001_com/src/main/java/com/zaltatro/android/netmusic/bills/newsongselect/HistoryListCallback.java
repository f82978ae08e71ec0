package com.zaltatro.android.netmusic.bills.newsongselect;

/**
 * A history list in edit mode (source/list type 11 of the edit delegates): the delegate hands it
 * the selected row positions to delete.
 */
public interface HistoryListCallback {
    /** Deletes the rows at the given ascending positions. */
    void deleteSelectedIndexes(int[] indexes);
}
