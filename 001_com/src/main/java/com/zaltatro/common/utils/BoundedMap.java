package com.zaltatro.common.utils;

import java.lang.ref.Reference;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * A map that keeps its entries in insertion order and, when trimmed, drops the oldest ones until no
 * more than its capacity are left. Callers trim after putting, so a put alone never evicts.
 */
public class BoundedMap<K, V> extends LinkedHashMap<K, V> {

    private final int capacity;

    public BoundedMap(int capacity) {
        this.capacity = capacity;
    }

    /** Drops the oldest entries until the size is at most the capacity. */
    public void trimToCapacity() {
        Iterator<K> iterator = keySet().iterator();
        while (size() > capacity && iterator.hasNext()) {
            iterator.next();
            iterator.remove();
        }
    }

    /** Clears the references that the values hold (weak or soft references to cached objects). */
    public void releaseValues() {
        for (V value : values()) {
            if (value instanceof Reference) {
                ((Reference<?>) value).clear();
            }
        }
    }
}
