package com.zaltatro.framework.service;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The native player handles that play into the kuqun room: KGPlayerManager attaches its player
 * while kuqun mode plays and detaches it for ordinary songs.
 */
public class KuqunPlayerTracker {

    private static final KuqunPlayerTracker instance = new KuqunPlayerTracker();

    private final Set<Long> handles = new LinkedHashSet<>();

    public static KuqunPlayerTracker getInstance() {
        return instance;
    }

    public synchronized void attach(long handle) {
        handles.add(handle);
    }

    public synchronized void detach(long handle) {
        handles.remove(handle);
    }
}
