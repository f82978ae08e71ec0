package com.zaltatro.common.utils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Boolean flags shared by the whole process while it runs (see {@link GlobalFlagKeys}); they are
 * not stored, so every flag is false again after a restart.
 */
public final class GlobalFlags {

    private static final ConcurrentHashMap<String, Boolean> FLAGS = new ConcurrentHashMap<String, Boolean>();

    private GlobalFlags() {
    }

    public static void set(String key, boolean value) {
        FLAGS.put(key, value);
    }

    /** False for a flag never set. */
    public static boolean get(String key) {
        Boolean value = FLAGS.get(key);
        return value != null && value;
    }
}
