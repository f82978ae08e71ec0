package com.zaltatro.common.filemanager.downloadengine;

/**
 * The download engine as its streams and tasks see it: an engine stream is read by handle and
 * position, and each task reports back through its listeners.
 */
public interface Engine {

    /**
     * Reads up to buffer.length bytes of the stream at position into buffer: the count read, 0 at
     * the end of the data, or a negative value once the stream is closed or failed.
     */
    int readStream(long handle, long position, byte[] buffer);

    void releaseStream(long handle);

    /** Hears one download's progress and state changes, keyed by the download's key. */
    interface TaskCallback {
        /** Whether the file at path must be fetched anew instead of resumed. */
        boolean needsRedownload(String path);

        void onDownloadStatus(String key, DownloadStatusInfo status);

        void onDownloadState(String key, DownloadStateInfo state);
    }

    /** Receives a task's result. */
    interface ResultHandler {
    }

    /** Chooses a task's proxy. */
    interface ProxyListener {
    }

    /** Hears a task's status. */
    interface StatusListener {
    }
}
