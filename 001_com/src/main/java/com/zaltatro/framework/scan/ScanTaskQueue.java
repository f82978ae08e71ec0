package com.zaltatro.framework.scan;

import java.util.concurrent.ConcurrentLinkedQueue;

/** The scan requests waiting for the scanner; a finished scan clears them, since it covered them. */
public class ScanTaskQueue {

    private static final ScanTaskQueue INSTANCE = new ScanTaskQueue();

    private final ConcurrentLinkedQueue<String> queue = new ConcurrentLinkedQueue<String>();

    public static ScanTaskQueue getInstance() {
        return INSTANCE;
    }

    public void clearQueue() {
        queue.clear();
    }
}
