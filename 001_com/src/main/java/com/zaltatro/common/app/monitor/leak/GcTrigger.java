package com.zaltatro.common.app.monitor.leak;

/**
 * Asks the VM for a full collection before LeakWatcher sweeps its weak references: gc alone is only
 * a hint, so the references get a moment to be enqueued and finalizers run before the sweep.
 */
public final class GcTrigger {

    public static final GcTrigger INSTANCE = new GcTrigger();

    private GcTrigger() {
    }

    public void runGc() {
        Runtime.getRuntime().gc();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        System.runFinalization();
    }
}
