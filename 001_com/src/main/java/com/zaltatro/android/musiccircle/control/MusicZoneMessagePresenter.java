package com.zaltatro.android.musiccircle.control;

/**
 * Loads the music zone's message list (collects and plays of the user's posts) page by page into
 * its view.
 */
public interface MusicZoneMessagePresenter {

    /** Loads the newest page again, replacing the list. */
    void refresh();

    /** Adds the next older page, if there is one and no load is running. */
    void loadMore();
}
