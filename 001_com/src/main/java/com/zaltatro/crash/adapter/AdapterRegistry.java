/*
 * Holds an ordered list of adapter classes with no duplicates, which the managers in this package
 * instantiate and run.
 */
package com.zaltatro.crash.adapter;

import java.util.ArrayList;

public class AdapterRegistry<T> {
    private final ArrayList<Class<? extends T>> adapters;

    protected AdapterRegistry() {
        adapters = new ArrayList<>();
    }

    /**
     * Null classes and classes already in the list are ignored, so each class keeps the position
     * of its first registration.
     */
    public void register(Class<? extends T> klazz) {
        if (null != klazz) {
            synchronized (adapters) {
                if (!adapters.contains(klazz)) {
                    adapters.add(klazz);
                }
            }
        }
    }

    ArrayList<Class<? extends T>> getAdapters() {
        return adapters;
    }

}
