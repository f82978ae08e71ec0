/*
 * Holds an in-memory map from hash to an integer flag, shared through a lazily created singleton,
 * with nothing persisted. Empty hashes are never stored. Reads of an empty hash return false or 0,
 * except hasKey, which returns true.
 */
package com.zaltatro.android.mymusic.localmusic;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 本地音乐 列表 时，成员是否设置某些key（用于标记）
 * <p>
 * 这里的缓存功能不会去使用数据库查询，功能类似内存缓存，该缓存用于临时标记，不是文件缓存，进程中断，缓存会清空
 */

public class LocalMusicFlagCache {
    private ConcurrentHashMap<String, Integer> values = new ConcurrentHashMap<String, Integer>();

    private static LocalMusicFlagCache instance = null;


    public static LocalMusicFlagCache getInstance() {
        if (null == instance) {
            synchronized (LocalMusicFlagCache.class) {
                if (null == instance) {
                    instance = new LocalMusicFlagCache();
                }
            }
        }
        return instance;
    }

    public boolean isFlagSet(String hash) {
        if (TextUtils.isEmpty(hash)) {
            return false;
        }
        if (!values.isEmpty()) {
            // A stored 0 counts as unset, so after setValue(h, 0) isFlagSet(h) is false while
            // hasKey(h) stays true.
            return (values.containsKey(hash) && values.get(hash) != null && values.get(hash) != 0);
        }
        return false;
    }

    /**
     * Returns 0 both for a stored 0 and for a missing hash; hasKey tells the two apart.
     */
    public int getValue(String hash) {
        if (TextUtils.isEmpty(hash)) {
            return 0;
        }
        if (values.containsKey(hash)) {
            Integer val = values.get(hash);
            if (val != null) {
                return val;
            }
        }
        return 0;
    }

    public void setValue(String hash, int type) {
        if (TextUtils.isEmpty(hash)) {
            return;
        }
        values.put(hash, type);
    }

    public boolean hasKey(String hash) {
        if (TextUtils.isEmpty(hash)) {
            return true;
        }
        return values.containsKey(hash) && values.get(hash) != null;
    }

}
