/*
 * Maps int keys to SoftReference wrappers in a SparseArray so the collector can reclaim values
 * under memory pressure. Each put and each hit also appends the value to pending, which keeps
 * strong references to the last maxSize uses and so keeps those values reachable. Collected
 * references arrive on the ReferenceQueue and their keys are removed from entries at the start of
 * get, put, remove and clear.
 */
package com.zaltatro.framework.musicfees.feesmgr.cache;

import android.util.SparseArray;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Soft-referenced cache keyed by int; the most recently used values are also
 * held strongly in a bounded queue.
 */
public class SoftLruCache<E> {
    private final SparseArray<SoftValue<E>> entries;
    private final ReentrantLock lock;
    private final int maxSize;
    private final Queue<E> pending;
    private final ReferenceQueue<? super E> queue;

    public SoftLruCache() {
        this(1000);
    }

    public SoftLruCache(int i) {
        // A negative size is clamped to 0; with 0, trimPending empties pending after every add, so
        // no value is held strongly.
        this.maxSize = Math.max(0, i);
        this.queue = new ReferenceQueue();
        this.lock = new ReentrantLock();
        this.entries = new SparseArray<>();
        this.pending = new ConcurrentLinkedQueue();
    }

    private static class SoftValue<E> extends SoftReference<E> {
        /**
         * Stores the key so expungeStale can find the map entry from the reference alone.
         */
        private final int key;

        private SoftValue(E e, int i, ReferenceQueue<? super E> referenceQueue) {
            super(e, referenceQueue);
            this.key = i;
        }
    }

    public E get(int i) {
        expungeStale();
        SoftValue<E> softValue = this.entries.get(i);
        if (softValue != null) {
            E e = softValue.get();
            // The value was collected but its reference has not yet been expunged, so the entry is
            // dropped and null is returned.
            if (e == null) {
                this.entries.remove(i);
            } else {
                addToQueue(e);
            }
            return e;
        }
        return null;
    }

    private void addToQueue(E e) {
        this.lock.lock();
        try {
            this.pending.add(e);
            trimPending();
        } finally {
            this.lock.unlock();
        }
    }

    private void trimPending() {
        // The same value can occupy several slots. Example: maxSize 3 and three hits on A leave
        // pending as [A, A, A], so only one distinct value stays strongly held.
        while (this.pending.size() > this.maxSize) {
            this.pending.poll();
        }
    }

    // Drops entries whose values were collected
    private void expungeStale() {
        while (true) {
            SoftValue softValue = (SoftValue) this.queue.poll();
            if (softValue != null) {
                this.entries.remove(softValue.key);
            } else {
                return;
            }
        }
    }

    public void put(int i, E e) {
        expungeStale();
        SoftValue<E> softValue = new SoftValue<>(e, i, this.queue);
        this.entries.put(i, softValue);
        addToQueue(e);
    }

    public void remove(int i) {
        expungeStale();
        this.entries.remove(i);
    }

    /**
     * Emptying pending first releases the strong references before entries is cleared.
     */
    public void clear() {
        this.lock.lock();
        try {
            this.pending.clear();
        } finally {
            this.lock.unlock();
        }
        expungeStale();
        this.entries.clear();
    }
}
