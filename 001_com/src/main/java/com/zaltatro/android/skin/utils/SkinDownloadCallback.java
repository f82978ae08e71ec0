/*
 * Download handle: start with request, poll progress, pause.
 */
package com.zaltatro.android.skin.utils;

public interface SkinDownloadCallback {
    boolean requestAndDownload();

    int getProgress();

    void pause();
}
