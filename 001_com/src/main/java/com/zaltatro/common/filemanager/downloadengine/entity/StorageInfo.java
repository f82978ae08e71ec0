package com.zaltatro.common.filemanager.downloadengine.entity;

/**
 * The external storage the engine downloads to: its path and its total and available bytes.
 */
public class StorageInfo {
    private final String path;
    private final long totalSize;
    private final long availableSize;

    public StorageInfo(String path, long totalSize, long availableSize) {
        this.path = path;
        this.totalSize = totalSize;
        this.availableSize = availableSize;
    }

    /** An id of the storage that stays the same for the same path: its path's hash, 0 or more. */
    public long getId() {
        return path == null ? 0L : (path.hashCode() & 0xffffffffL);
    }
}
