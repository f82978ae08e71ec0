package com.zaltatro.android.ugc;

import com.zaltatro.android.common.entity.KGSong;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The upload lists kept in memory while the app runs: per list name (e.g. "total_song") the
 * songs by hash, in list order.
 */
public class UgcCache {

    private static final UgcCache INSTANCE = new UgcCache();

    private final Map<String, LinkedHashMap<String, KGSong>> lists = new HashMap<>();

    public static UgcCache getInstance() {
        return INSTANCE;
    }

    /** The songs of the list, by hash in list order; an empty map for an unknown list. */
    public synchronized LinkedHashMap<String, KGSong> getSongMap(String key) {
        LinkedHashMap<String, KGSong> map = lists.get(key);
        if (map == null) {
            map = new LinkedHashMap<>();
            lists.put(key, map);
        }
        return map;
    }

    /** How many songs the list holds. */
    public synchronized int getCount(String key) {
        return getSongMap(key).size();
    }
}
