/*
 * Keeps one lazily created instance guarded by a private lock, carrying an enabled flag that
 * starts false. Its static helpers join md5, file path and position with dashes into one
 * lower-cased lookup key.
 */
package com.zaltatro.framework.service;

public class PlayKeyCache
{
    private static byte[] LOCK;
    private static volatile PlayKeyCache instance;
    private boolean enabled;
    
    static {
        PlayKeyCache.LOCK = new byte[0];
    }
    
    private PlayKeyCache() {
        this.enabled = false;
    }
    
    /**
     * Every call takes the LOCK monitor, so concurrent first calls still create exactly one
     * instance.
     */
    public static PlayKeyCache getInstance() {
        final byte[] lock = PlayKeyCache.LOCK;
        synchronized (lock) {
            if (PlayKeyCache.instance == null) {
                PlayKeyCache.instance = new PlayKeyCache();
            }
            return PlayKeyCache.instance;
        }
    }
    
    /**
     * Lower-casing makes the md5 and path parts case-insensitive: ("AB12", "/Music/a.mp3", 2)
     * gives "ab12-/music/a.mp3-2".
     */
    public static String buildKey(final String md5, final String filePath, final int pos) {
        final String key = md5 + "-" + filePath + "-" + String.valueOf(pos);
        return key.toLowerCase();
    }
    
    /** Same key as the int overload, for callers that pass a long id such as a mix id. */
    public static String buildKey(final String md5, final String filePath, final long pos) {
        // Both overloads append the decimal form of pos, so equal numbers give the same key from
        // either overload.
        return (md5 + "-" + filePath + "-" + pos).toLowerCase();
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }
    
    public boolean isEnabled() {
        return this.enabled;
    }
}
