package com.zaltatro.android.musiccircle.control;

/**
 * Loads a music zone feed page into its MusicZoneMediaView and follows the page's life.
 */
public interface MusicZonePresenter {

    /** Whether a page is being loaded. */
    boolean isLoading();

    /** Loads the feed from its first page. */
    void loadData();

    /** Loads the feed from its first page; without force only when no page is loaded yet. */
    void loadData(boolean force);

    /** Loads the newest posts again (pull to refresh). */
    void refresh();

    void onStart();

    void onVisibilityChanged(boolean isVisibleToUser);

    void onStop();

    /** Ends the presenter's requests; the page is going. */
    void onDestroy();
}
