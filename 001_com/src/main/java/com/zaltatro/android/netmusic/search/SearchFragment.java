package com.zaltatro.android.netmusic.search;

/**
 * The search page as the edit delegates see it: after a batch action on the selected result
 * songs (13, 14 or 15 from the edit bar) the page records the search action.
 */
public interface SearchFragment {
    void playLocalSong(int actionType);
}
