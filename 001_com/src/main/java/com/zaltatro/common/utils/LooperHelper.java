package com.zaltatro.common.utils;

import android.os.HandlerThread;
import android.os.Looper;

/**
 * The looper of one shared background thread, for owners (dialogs, views) that have no work thread
 * of their own. The thread is started on first use and lives as long as the process, so owners
 * never quit it.
 */
public final class LooperHelper {

    private static HandlerThread workThread;

    private LooperHelper() {
    }

    /** The owner only names who asks; all owners share the one work thread. */
    public static synchronized Looper getWorkLooper(Object owner) {
        if (workThread == null) {
            workThread = new HandlerThread("LooperHelper-work");
            workThread.start();
        }
        return workThread.getLooper();
    }
}
