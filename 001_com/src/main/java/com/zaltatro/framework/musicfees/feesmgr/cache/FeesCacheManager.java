/*
 * Reads check the memory cache first and fall back to the database, then copy any database hit
 * into memory so the next read for it stays in memory. Writes are queued on TaskExecutor and skip
 * items whose isValid is false, so a put is not visible yet when the method returns. The boolean
 * on get and getAll limits a lookup to memory alone. clear empties only the memory level and
 * leaves database rows in place.
 */
package com.zaltatro.framework.musicfees.feesmgr.cache;

import android.os.Process;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.musicfees.feesmgr.entity.FeeGoodItem;
import com.zaltatro.framework.musicfees.feesmgr.entity.FeeHashItem;
import com.zaltatro.framework.musicfees.feesmgr.util.FeeLogger;
import com.zaltatro.framework.musicfees.feesmgr.util.FeeStatusFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Two-level fee status cache: a memory cache in front of the database.
 */
public class FeesCacheManager extends FeesCache {
    private FeesCache memoryCache = new MemoryFeesCache();
    private FeesCache dbCache = new DbFeesCache();

    @Override // com.zaltatro.framework.musicfees.feesmgr.cache.FeesCache
    public void clear() {
        this.memoryCache.clear();
    }

    @Override // com.zaltatro.framework.musicfees.feesmgr.cache.FeesCache
    public void put(final FeeGoodItem feeGoodItem) {
        // Runs asynchronously; the item is checked on the executor thread and written to memory
        // before the database, so a memory read can see it before its row exists.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                if (feeGoodItem.isValid()) {
                    FeesCacheManager.this.memoryCache.put(feeGoodItem);
                    FeesCacheManager.this.dbCache.put(feeGoodItem);
                }
            }
        });
    }

    @Override // com.zaltatro.framework.musicfees.feesmgr.cache.FeesCache
    public void putAll(final List<FeeGoodItem> list) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                // Only valid items reach either level, and both levels receive the same filtered
                // list.
                ArrayList arrayList = new ArrayList();
                for (FeeGoodItem feeGoodItem : list) {
                    if (feeGoodItem.isValid()) {
                        arrayList.add(feeGoodItem);
                    }
                }
                FeesCacheManager.this.memoryCache.putAll(arrayList);
                // Database writes run at background priority
                Process.setThreadPriority(19);
                FeesCacheManager.this.dbCache.putAll(arrayList);
                // Sets a fixed priority of 10 rather than restoring the priority the executor
                // thread had before this task.
                Process.setThreadPriority(10);
            }
        });
    }

    @Override // com.zaltatro.framework.musicfees.feesmgr.cache.FeesCache
    public FeeGoodItem get(FeeHashItem feeHashItem, boolean z) {
        FeeGoodItem feeGoodItem;
        FeeGoodItem feeGoodItem2 = this.memoryCache.get(feeHashItem);
        if (feeGoodItem2 == null && !z && (feeGoodItem = this.dbCache.get(feeHashItem)) != null) {
            this.memoryCache.put(feeGoodItem);
            return feeGoodItem;
        }
        return feeGoodItem2;
    }

    @Override // com.zaltatro.framework.musicfees.feesmgr.cache.FeesCache
    public List<FeeGoodItem> getAll(List<FeeHashItem> list, boolean z) {
        if (DebugLog.isDebug) {
            FeeLogger.log("FeeStatus_getFeesEntity");
        }
        ArrayList arrayList2 = new ArrayList();
        ArrayList arrayList3 = new ArrayList();
        for (FeeHashItem feeHashItem : list) {
            FeeGoodItem feeGoodItem = this.memoryCache.get(feeHashItem);
            if (feeGoodItem == null) {
                if (!z) {
                    arrayList3.add(feeHashItem);
                }
            } else if (feeGoodItem.isValid()) {
                arrayList2.add(feeGoodItem);
            }
        }
        if (DebugLog.isDebug) {
            FeeLogger.log("FeeStatus_getFeesEntity", "getCacheData--" + arrayList2.size());
        }
        if (!z) {
            List<FeeGoodItem> load = this.dbCache.getAll(arrayList3);
            HashMap hashMap = new HashMap();
            if (load != null && load.size() > 0) {
                arrayList2.addAll(load);
                this.memoryCache.putAll(load);
                for (FeeGoodItem feeGoodItem2 : load) {
                    hashMap.put(feeGoodItem2.getKey(), feeGoodItem2);
                }
            }
            // Hashes missing from the database get a fresh entry in memory
            Iterator it = arrayList3.iterator();
            while (it.hasNext()) {
                FeeHashItem feeHashItem2 = (FeeHashItem) it.next();
                if (!hashMap.containsKey(feeHashItem2.getKey())) {
                    // Caches a factory-made item for the hash, so the next getAll finds it in
                    // memory and filters it by isValid instead of querying the database again.
                    this.memoryCache.put(FeeStatusFactory.createGoodItem(feeHashItem2.getKey()));
                }
            }
        }
        if (DebugLog.isDebug) {
            // Logs how many hashes were sent to the database, not how many it returned.
            FeeLogger.log("FeeStatus_getFeesEntity", "getDBData--" + arrayList3.size());
        }
        if (DebugLog.isDebug) {
            FeeLogger.logEnd("FeeStatus_getFeesEntity", "end--" + arrayList2.size());
        }
        // Memory hits come first in input order, followed by database results in the order the
        // store returned them.
        return arrayList2;
    }
}
