package com.zaltatro.android.download.controller;

import android.view.View;

/**
 * Links a download list page to the controller that acts on its rows.
 */
public interface PageEvents {

    /**
     * What the page does for the controller: start every download, pause or start one row, and
     * close its progress dialog.
     */
    interface PageListener {
        void onStartAllDownloads();

        /** True when the row was downloading and is now paused. */
        boolean onPauseClick(View view, int position);

        void onDownloadClick(View view, int position);

        void onDismissProgress();
    }

    /**
     * The actions the page asks for; release drops the page.
     */
    interface Controller {
        void startAll();

        void download(View view, int position);

        void release();
    }
}
