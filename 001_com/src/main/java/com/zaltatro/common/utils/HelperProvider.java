package com.zaltatro.common.utils;

/**
 * Hands each runner component (RunnerManager, RunningSensorTracker) a helper of its own for the
 * run's location work. The components only keep the helper; no member of it is called yet, so it
 * holds none.
 */
public class HelperProvider {

    private static final HelperProvider INSTANCE = new HelperProvider();

    /** One component's helper. */
    public static class Helper {
    }

    public static HelperProvider getInstance() {
        return INSTANCE;
    }

    public Helper createHelper() {
        return new Helper();
    }
}
