package com.zaltatro.android.download.controller;

import android.view.View;

/**
 * Drives a download list page: starting all its downloads, and toggling one row between paused
 * and downloading. After release the page is no longer called.
 */
public class ControllerImpl implements PageEvents.Controller {

    private PageEvents.PageListener listener;

    public ControllerImpl(PageEvents.PageListener listener) {
        this.listener = listener;
    }

    @Override
    public void startAll() {
        if (listener != null) {
            listener.onStartAllDownloads();
        }
    }

    /**
     * A row that is downloading is paused; any other row starts its download.
     */
    @Override
    public void download(View view, int position) {
        if (listener != null && !listener.onPauseClick(view, position)) {
            listener.onDownloadClick(view, position);
        }
    }

    @Override
    public void release() {
        listener = null;
    }
}
