/*
 * Static helpers that save search cache entries and decide, from an expiry in seconds and the
 * stored entries, whether an entry should be updated.
 */
package com.zaltatro.android.netmusic.search.util;

import android.text.TextUtils;

import com.zaltatro.framework.database.SearchH5Dao;

import java.util.HashMap;

public class SearchCacheHelper {

    public static void saveSearchRecord(SearchH5Dao.SearchH5Entry entry) {
        SearchH5Dao.insert(entry);
    }

    public static boolean shouldUpdate(SearchH5Dao.SearchH5Entry entry) {
        // An expired entry never updates; an entry with no h5Id always does, without the table
        // being read.
        if (isExpired(entry.expiredTime)) {
            return false;
        }

        if (TextUtils.isEmpty(entry.h5Id)) {
            return true;
        }

        // Loads every stored entry keyed by h5Id; only an entry already stored under the same h5Id
        // returns false.
        HashMap<String, SearchH5Dao.SearchH5Entry> cache = SearchH5Dao.queryAll();
        if (cache == null) {
            return true;
        }

        SearchH5Dao.SearchH5Entry cacheEntry = cache.get(entry.h5Id);
        if (cacheEntry == null || !entry.h5Id.equals(cacheEntry.h5Id)) {
            return true;
        }
        return false;
    }

    public static boolean isExpired(String expireTime) {
        if (TextUtils.isEmpty(expireTime)) {
            return false;
        }
        try {
            // Compared in seconds: with the current time at 5000 s, "4000" is expired; empty or
            // non-numeric text never is.
            long currentTime = System.currentTimeMillis() / 1000;
            long expireTimeStamp = Long.valueOf(expireTime).longValue();
            return currentTime > expireTimeStamp;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return false;
    }
}
