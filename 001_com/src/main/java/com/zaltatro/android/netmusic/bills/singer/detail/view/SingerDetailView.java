package com.zaltatro.android.netmusic.bills.singer.detail.view;

/**
 * The singer page as its loaders see it.
 */
public interface SingerDetailView {
    /** The page body (head and banners) is loaded; the page hides its loading bar once its tab is too. */
    void onBodyLoaded();
}
