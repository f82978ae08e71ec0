package com.zaltatro.framework.service;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The native player handles that an RTMP recording takes its sound from: RecordManager attaches
 * its player when the recording starts and detaches it when it stops.
 */
public class RecordPlayerMonitor {

    private static final RecordPlayerMonitor instance = new RecordPlayerMonitor();

    private final Set<Long> handles = new LinkedHashSet<>();

    public static RecordPlayerMonitor getInstance() {
        return instance;
    }

    public synchronized void attach(long handle) {
        handles.add(handle);
    }

    public synchronized void detach(long handle) {
        handles.remove(handle);
    }
}
