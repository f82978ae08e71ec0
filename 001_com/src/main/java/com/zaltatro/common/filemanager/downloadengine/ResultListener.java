/*
 * Callback for a finished download's key, error code, path, size and Id3Listener.
 */
package com.zaltatro.common.filemanager.downloadengine;

public interface ResultListener {
    void onDownloadComplete(String key, int errorCode, String filePath, long fileSize, Id3Listener id3Listener);
}
