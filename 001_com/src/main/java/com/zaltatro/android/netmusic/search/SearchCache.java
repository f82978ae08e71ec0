package com.zaltatro.android.netmusic.search;

import android.text.SpannableStringBuilder;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The lyric lines that the lyric search tab fetched for its results while the search screen is
 * open: by file hash (what was fetched) and by song key (what a row shows), each with the ranges
 * of the keyword in the text. The lyric downloads fill it from worker threads.
 */
public class SearchCache {

    private static final SearchCache INSTANCE = new SearchCache();

    /** A lyric excerpt and the [start, end] ranges of the keyword in it. */
    public static class CacheEntry {
        public SpannableStringBuilder text;
        public ArrayList<Integer[]> ranges;
    }

    private final Map<String, CacheEntry> cache = new ConcurrentHashMap<>();
    private final Map<String, CacheEntry> lyricCache = new ConcurrentHashMap<>();

    public static SearchCache getInstance() {
        return INSTANCE;
    }

    public Map<String, CacheEntry> getCache() {
        return cache;
    }

    public Map<String, CacheEntry> getLyricCache() {
        return lyricCache;
    }

    public void clear() {
        cache.clear();
        lyricCache.clear();
    }
}
