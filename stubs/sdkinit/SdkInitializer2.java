// Stand-in for the init hook that an SDK packaging tool generates for the config SDK. The tool is not
// served, so this hook does its once-only step alone: it notes, once per process, that the SDK is in use.
package sdkinit;

import android.util.Log;

public final class SdkInitializer2 {
    private static boolean initialized;

    private SdkInitializer2() {
    }

    /** Called from the static initialiser of each class of the SDK; only the first call acts. */
    public static synchronized void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        Log.i("SdkInitializer2", "config SDK classes loaded");
    }
}
