// Stand-in for the init hook that an SDK packaging tool generates for the data-collection web view. The tool is not
// served, so this hook does its once-only step alone: it notes, once per process, that the class is in use.
package com.zaltatro.android.init;

import android.util.Log;

public final class StaticInitHook {
    private static boolean initialized;

    private StaticInitHook() {
    }

    /** Called from the static initialiser of the hooked class; only the first call acts. */
    public static synchronized void onClassInit() {
        if (initialized) {
            return;
        }
        initialized = true;
        Log.i("StaticInitHook", "data-collection web view class loaded");
    }
}
