package com.zaltatro.framework.musicfees.feesmgr.cache;

import com.zaltatro.framework.musicfees.feesmgr.entity.FeeGoodItem;
import com.zaltatro.framework.musicfees.feesmgr.entity.FeeHashItem;

import java.util.List;

/**
 * One level of the fee status cache. A level answers either the plain lookups (memory, database)
 * or the ones that say whether memory alone may answer (the two-level manager); each form hands
 * on to the other.
 */
public abstract class FeesCache implements FeesStore {

    public abstract void clear();

    public abstract void put(FeeGoodItem item);

    public abstract void putAll(List<FeeGoodItem> items);

    public FeeGoodItem get(FeeHashItem item) {
        return get(item, false);
    }

    public FeeGoodItem get(FeeHashItem item, boolean memoryOnly) {
        return get(item);
    }

    public List<FeeGoodItem> getAll(List<FeeHashItem> items) {
        return getAll(items, false);
    }

    public List<FeeGoodItem> getAll(List<FeeHashItem> items, boolean memoryOnly) {
        return getAll(items);
    }

    @Override
    public void save(List<FeeGoodItem> items) {
        putAll(items);
    }

    @Override
    public FeeGoodItem query(FeeHashItem item, boolean hitCache) {
        return get(item, hitCache);
    }

    @Override
    public List<FeeGoodItem> query(List<FeeHashItem> items, boolean hitCache) {
        return getAll(items, hitCache);
    }
}
