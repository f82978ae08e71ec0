/*
 * Pairs one search cache entry with loaded and cached flags; everything starts as null or false.
 */
package com.zaltatro.android.netmusic.search.model;

import com.zaltatro.framework.database.SearchH5Dao;

public class SearchCacheInfo {

    private boolean loaded;
    private SearchH5Dao.SearchH5Entry entry;

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * Write-only in this class: there is no getter for cached.
     */
    public void setCached(boolean cached) {
        this.cached = cached;
    }

    private boolean cached;

    public SearchH5Dao.SearchH5Entry getEntry() {
        return entry;
    }

    public void setEntry(SearchH5Dao.SearchH5Entry entry) {
        this.entry = entry;
    }

}
