package com.zaltatro.framework.scan;

/**
 * The scan requests waiting for the scanner: the detected files' scans that CompetingScanManager holds back
 * (its 1002 messages); a finished scan clears them, since it covered them.
 */
public class ScanTaskQueue {

    private static final ScanTaskQueue INSTANCE = new ScanTaskQueue();

    public static ScanTaskQueue getInstance() {
        return INSTANCE;
    }

    public void clearQueue() {
        CompetingScanManager.clearPendingScans();
    }
}
