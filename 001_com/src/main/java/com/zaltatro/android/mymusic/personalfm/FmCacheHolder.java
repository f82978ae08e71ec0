/*
 * Holds one WrapperCache for the whole process, created lazily through a nested holder class,
 * whose wrapper map answers whether a song hash is cached.
 */
package com.zaltatro.android.mymusic.personalfm;

import com.zaltatro.android.mymusic.personalfm2.WrapperCache;

public class FmCacheHolder {
    private WrapperCache cache = new WrapperCache();

    private static class InstanceHolder {
        private static FmCacheHolder instance = new FmCacheHolder();
    }

    public static FmCacheHolder getInstance() {
        return InstanceHolder.instance;
    }

    public WrapperCache getCache() {
        if(cache == null) return new WrapperCache();
        return cache;
    }

    /**
     * Returns 1 when hash is a key in the map and 0 otherwise; with temp true a hit also removes
     * the entry, so a second call returns 0.
     */
    public long consumeCachedSong(String hash, boolean temp) {
        if(cache.getWrapperMap().containsKey(hash)) {
            if(temp) {
                cache.getWrapperMap().remove(hash);
            }
            return 1L;
        }else{
            return 0L;
        }
    }
}
