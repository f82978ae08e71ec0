/*
 * Holds fee items in a SoftLruCache keyed by the hashCode of each item's key, with 3000 as the
 * bound on strongly held recent values, and guards it with a read-write lock. A write removes
 * deleted items, merges into an existing entry through update, or stores the result of
 * FeeStatusFactory.copyOf. Reads compare the full key because two keys can share a hash code.
 * Reads return the cached instance itself, so a caller holds the object that later puts update in
 * place.
 */
package com.zaltatro.framework.musicfees.feesmgr.cache;

import com.zaltatro.framework.musicfees.feesmgr.entity.FeeGoodItem;
import com.zaltatro.framework.musicfees.feesmgr.entity.FeeHashItem;
import com.zaltatro.framework.musicfees.feesmgr.util.FeeStatusFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class MemoryFeesCache extends FeesCache {
    private SoftLruCache<FeeGoodItem> cache;
    private ReadWriteLock lock = new ReentrantReadWriteLock();

    MemoryFeesCache() {
        this.cache = null;
        // 3000 bounds only the strongly held recent-use queue; the entry map itself has no size
        // limit.
        this.cache = new SoftLruCache<>(3000);
    }

    @Override // com.zaltatro.framework.musicfees.feesmgr.cache.FeesCache
    public void clear() {
        this.lock.writeLock().lock();
        try {
            this.cache.clear();
        } finally {
            this.lock.writeLock().unlock();
        }
    }

    @Override // com.zaltatro.framework.musicfees.feesmgr.cache.FeesCache
    public void put(FeeGoodItem feeGoodItem) {
        this.lock.writeLock().lock();
        try {
            int hashCode = feeGoodItem.getKey().hashCode();
            // A deleted item removes whatever is stored under its key's hash code and is not
            // cached.
            if (feeGoodItem.isDeleted()) {
                this.cache.remove(hashCode);
            } else {
                FeeGoodItem feeGoodItem2 = this.cache.get(hashCode);
                if (feeGoodItem2 != null) {
                    // Updating in place means instances already returned by get or getAll see the
                    // new values.
                    feeGoodItem2.update(feeGoodItem);
                } else {
                    FeeGoodItem copyOf = FeeStatusFactory.copyOf(feeGoodItem);
                    this.cache.put(copyOf.getKey().hashCode(), copyOf);
                }
            }
        } finally {
            this.lock.writeLock().unlock();
        }
    }

    @Override // com.zaltatro.framework.musicfees.feesmgr.cache.FeesCache
    public void putAll(List<FeeGoodItem> list) {
        this.lock.writeLock().lock();
        try {
            for (FeeGoodItem feeGoodItem : list) {
                int hashCode = feeGoodItem.getKey().hashCode();
                if (feeGoodItem.isDeleted()) {
                    this.cache.remove(hashCode);
                } else {
                    FeeGoodItem feeGoodItem2 = this.cache.get(hashCode);
                    if (feeGoodItem2 != null) {
                        feeGoodItem2.update(feeGoodItem);
                    } else {
                        FeeGoodItem copyOf = FeeStatusFactory.copyOf(feeGoodItem);
                        this.cache.put(copyOf.getKey().hashCode(), copyOf);
                    }
                }
            }
        } finally {
            this.lock.writeLock().unlock();
        }
    }

    @Override // com.zaltatro.framework.musicfees.feesmgr.cache.FeesCache
    public FeeGoodItem get(FeeHashItem feeHashItem) {
        this.lock.readLock().lock();
        try {
            FeeGoodItem feeGoodItem = this.cache.get(feeHashItem.getKey().hashCode());
            // Confirms the full key. Example: if keys "a" and "b" had equal hash codes and "b"
            // were stored, a lookup for "a" would find the slot but return null.
            if (feeGoodItem != null && feeGoodItem.getKey().equals(feeHashItem.getKey())) {
                return feeGoodItem;
            }
            return null;
        } finally {
            this.lock.readLock().unlock();
        }
    }

    @Override // com.zaltatro.framework.musicfees.feesmgr.cache.FeesCache
    public List<FeeGoodItem> getAll(List<FeeHashItem> list) {
        ArrayList arrayList = new ArrayList();
        this.lock.readLock().lock();
        try {
            for (FeeHashItem feeHashItem : list) {
                FeeGoodItem feeGoodItem = this.cache.get(feeHashItem.getKey().hashCode());
                if (feeGoodItem != null && feeGoodItem.getKey().equals(feeHashItem.getKey())) {
                    arrayList.add(feeGoodItem);
                }
            }
            return arrayList;
        } finally {
            this.lock.readLock().unlock();
        }
    }
}
