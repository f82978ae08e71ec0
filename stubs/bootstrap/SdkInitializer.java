// Stand-in for the init hook that an SDK packaging tool generates for the tracking and beacon SDKs. The tool is not
// served, so this hook does its once-only step alone: it notes, once per process, that the SDK is in use.
package bootstrap;

import android.util.Log;

public final class SdkInitializer {
    private static boolean initialized;

    private SdkInitializer() {
    }

    /** Called from the static initialiser of each class of the SDK; only the first call acts. */
    public static synchronized void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        Log.i("SdkInitializer", "tracking and beacon SDK classes loaded");
    }
}
