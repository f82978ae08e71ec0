/*
 * Looks up a stored play duration by a key built from an md5, a file path and a position, and
 * returns -1 when nothing is stored under that key.
 */
package com.zaltatro.framework.service;

import android.content.Context;

import com.zaltatro.common.utils.TaskExecutor;

import java.util.HashMap;

public class PlayDurationCache
{
    private HashMap<String, CacheEntry> durationCache;
    private Context context;
    
    public PlayDurationCache(final Context context) {
        this.durationCache = new HashMap<String, CacheEntry>(100);
        this.context = context;
    }
    
    public void warmUp() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
            }
        });
    }
    
    /**
     * The key comes from PlayKeyCache.buildKey, so md5 "AB", path "/x" and pos 3 look up
     * "ab-/x-3"; a miss gives -1 rather than 0, so callers can tell it apart from a zero duration.
     */
    public long lookupDuration(final String md5, final String filePath, final int pos) {
        final String key = PlayKeyCache.buildKey(md5, filePath, pos);
        final CacheEntry entry = this.durationCache.get(key);
        return (entry != null) ? entry.getDuration() : -1L;
    }
    
    class CacheEntry
    {
        private long duration;
        
        public long getDuration() {
            return this.duration;
        }
    }
}
