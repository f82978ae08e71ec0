/*
 * Process-wide singleton holding two caches: resource tracker info by its own key, and tracker
 * results by lowercased hash, each map guarded by its own monitor. Resource entries are checked
 * for expiry on read, and an expired entry is removed then.
 */
package com.zaltatro.common.filemanager.job;

import android.text.TextUtils;

import com.zaltatro.common.filemanager.entity.ResourceTrackerInfo;
import com.zaltatro.common.filemanager.entity.TrackerResult;

import java.util.HashMap;

public class TrackerCache {
    private static TrackerCache instance = new TrackerCache();
    private HashMap<String, ResourceTrackerInfo> resourceInfos = new HashMap<String, ResourceTrackerInfo>();
    private HashMap<String, TrackerResult> trackerResults = new HashMap<String, TrackerResult>();

    public static TrackerCache getInstance() {
        return instance;
    }

    public void put(ResourceTrackerInfo result) {
        if (result == null) {
            return;
        }
        // Entries are filed under the key the entry reports; an empty key means the entry is not
        // stored, and a later entry with the same key replaces the earlier one.
        String hash = result.getKey();
        if (!TextUtils.isEmpty(hash)) {
            synchronized(resourceInfos) {
                resourceInfos.put(hash, result);
            }
        }
    }

    public ResourceTrackerInfo get(String hash) {
        // Finds an entry only if its getKey equals what buildKey yields for this hash with null
        // and -1.
        String key = ResourceTrackerInfo.buildKey(hash, null, -1);
        return getValid(key);
    }

    private ResourceTrackerInfo getValid(String hash) {
        ResourceTrackerInfo r = null;
        synchronized(resourceInfos) {
            r = resourceInfos.get(hash);
            if (r != null) {
                if (!r.isExpired()) {
                    return r;
                } else {
                    // No other method here removes entries, so expired ones stay until they are
                    // looked up.
                    resourceInfos.remove(hash);
                }
            }
            return null;
        }
    }

    public void putResult(TrackerResult result) {
        if (result == null) {
            return;
        }
        String hash = result.getHash();
        if (!TextUtils.isEmpty(hash)) {
            synchronized(trackerResults) {
                // Lowercasing on both put and get makes lookup case-insensitive; a later result
                // for the same hash replaces the earlier one.
                trackerResults.put(hash.toLowerCase(), result);
            }
        }
    }

    public  TrackerResult getResult(String hash) {
    	if(TextUtils.isEmpty(hash)){
    		return null;
    	}
        synchronized (trackerResults) {
            return trackerResults.get(hash.toLowerCase());
        }
    }
}
