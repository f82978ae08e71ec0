package com.zaltatro.framework.common.utils;

import com.zaltatro.common.constant.CommonConstants;

import java.io.File;

/**
 * Cache kinds that the clear-cache screen counts and clears by a bit mask: 1 the music cache
 * (its listen-cache row), 2 the avatar picture cache (its avatar row), 4 the downloaded lyric
 * cache (its lyric row). Each kind is one folder; a mask counts or clears every kind it holds.
 */
public class CacheCleaner {
    public static final int KIND_MUSIC = 1;
    public static final int KIND_AVATAR = 2;
    public static final int KIND_LYRIC = 4;

    private static final CacheCleaner INSTANCE = new CacheCleaner();

    public static CacheCleaner getInstance() {
        return INSTANCE;
    }

    private CacheCleaner() {
    }

    /** Bytes on disk of the kinds in the mask. */
    public long getCacheSize(int kinds) {
        long total = 0;
        for (String dir : dirsOf(kinds)) {
            total += CacheUtils.getFolderSize(new File(dir));
        }
        return total;
    }

    /** Deletes the files of the kinds in the mask. */
    public void clearCache(int kinds) {
        for (String dir : dirsOf(kinds)) {
            CacheUtils.clearFolder(new File(dir));
        }
    }

    private static String[] dirsOf(int kinds) {
        String[] all = {CommonConstants.MUSIC_CACHE_DIR, CommonConstants.AVATAR_CACHE_DIR,
                CommonConstants.DOWNLOAD_LYRIC_DIR};
        int[] bits = {KIND_MUSIC, KIND_AVATAR, KIND_LYRIC};
        int n = 0;
        String[] dirs = new String[all.length];
        for (int i = 0; i < all.length; i++) {
            if ((kinds & bits[i]) != 0) {
                dirs[n++] = all[i];
            }
        }
        String[] result = new String[n];
        System.arraycopy(dirs, 0, result, 0, n);
        return result;
    }
}
