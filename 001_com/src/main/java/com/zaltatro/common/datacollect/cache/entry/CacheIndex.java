package com.zaltatro.common.datacollect.cache.entry;

/**
 * One batch of cached records whose upload failed: the batch's first and last record (a record is
 * known by its time) and its key, the time of that first upload attempt.
 */
public class CacheIndex {

    private final long firstId;
    private final long lastId;
    private final long key;

    public CacheIndex(long firstId, long lastId, long key) {
        this.firstId = firstId;
        this.lastId = lastId;
        this.key = key;
    }

    public long getFirstId() {
        return firstId;
    }

    public long getLastId() {
        return lastId;
    }

    public long getKey() {
        return key;
    }
}
