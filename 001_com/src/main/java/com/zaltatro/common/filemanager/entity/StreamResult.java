package com.zaltatro.common.filemanager.entity;

/**
 * What FileStreamHelper opened: a local path or a remote address, never a native handle.
 */
public class StreamResult {

    private final String path;
    private final String url;

    public StreamResult(String path, String url) {
        this.path = path;
        this.url = url;
    }

    /** Something to play: a local file or a remote address. */
    public boolean isValid() {
        return path != null || url != null;
    }

    /** What the player opens: the local file, else the remote address. */
    public String getPlayPath() {
        return path != null ? path : url;
    }

    /** Whole on disk: a local file is; a remote address is still read as it comes. */
    public boolean isComplete() {
        return path != null;
    }

    public boolean hasLocalFile() {
        return path != null;
    }

    public String getPath() {
        return path;
    }

    public boolean isStream() {
        return url != null;
    }

    public String getUrl() {
        return url;
    }

    /** The native stream handle: 0, the player opens the url itself. */
    public long getHandle() {
        return 0;
    }
}
