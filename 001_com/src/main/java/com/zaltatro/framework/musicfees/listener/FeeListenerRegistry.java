/*
 * Lazily created singleton holding a list of FeeListener objects. Additions and removals run under
 * a private lock object.
 */
package com.zaltatro.framework.musicfees.listener;

import java.util.ArrayList;
import java.util.List;

public class FeeListenerRegistry {
    private static volatile FeeListenerRegistry instance;
    private final Object lock = new Object();

    private List<FeeListener> listeners = new ArrayList();

    /**
     * Double-checked locking on the volatile field creates at most one registry.
     */
    public static FeeListenerRegistry getInstance() {
        if (instance == null) {
            synchronized (FeeListenerRegistry.class) {
                if (instance == null) {
                    instance = new FeeListenerRegistry();
                }
            }
        }
        return instance;
    }

    private FeeListenerRegistry() {
    }

    /**
     * contains, which uses equals, filters out duplicates. So a listener is held at most once, and
     * a single removeListener call takes it out.
     */
    public void addListener(FeeListener listener) {
        synchronized (this.lock) {
            if (!this.listeners.contains(listener)) {
                this.listeners.add(listener);
            }
            return;
        }
    }

    public void removeListener(FeeListener listener) {
        synchronized (this.lock) {
            if (this.listeners.contains(listener)) {
                this.listeners.remove(listener);
            }
            return;
        }
    }

}
