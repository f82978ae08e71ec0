/*
 * Implements FeesCache by passing every put and lookup straight to the static FeeStatusStore
 * methods, so it keeps no state of its own and clear leaves stored rows untouched.
 */
package com.zaltatro.framework.musicfees.feesmgr.cache;

import com.zaltatro.framework.musicfees.feesmgr.entity.FeeGoodItem;
import com.zaltatro.framework.musicfees.feesmgr.entity.FeeHashItem;
import com.zaltatro.framework.musicfees.feesmgr.store.FeeStatusStore;

import java.util.List;

public class DbFeesCache extends FeesCache {
    /**
     * Empty on purpose: there is nothing in memory to drop, and FeesCacheManager.clear only clears
     * its memory level.
     */
    @Override // com.zaltatro.framework.musicfees.feesmgr.cache.FeesCache
    public void clear() {
    }

    public DbFeesCache() {
    }

    @Override // com.zaltatro.framework.musicfees.feesmgr.cache.FeesCache
    public void put(FeeGoodItem feeGoodItem) {
        FeeStatusStore.insertGood(feeGoodItem);
    }

    @Override // com.zaltatro.framework.musicfees.feesmgr.cache.FeesCache
    public void putAll(List<FeeGoodItem> list) {
        FeeStatusStore.insertGoods(list);
    }

    @Override // com.zaltatro.framework.musicfees.feesmgr.cache.FeesCache
    public FeeGoodItem get(FeeHashItem feeHashItem) {
        return FeeStatusStore.queryGood(feeHashItem);
    }

    @Override // com.zaltatro.framework.musicfees.feesmgr.cache.FeesCache
    public List<FeeGoodItem> getAll(List<FeeHashItem> list) {
        return FeeStatusStore.queryGoods(list);
    }
}
