// Stand-in for the init hook that an SDK packaging tool generates for the pay SDK's device-id helpers. The tool is not
// served, so this hook does its once-only step alone: it notes, once per process, that the SDK is in use.
package bootstrap;

import android.util.Log;

public final class SecurityInit {
    private static boolean initialized;

    private SecurityInit() {
    }

    /** Called from the static initialiser of each class of the SDK; only the first call acts. */
    public static synchronized void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        Log.i("SecurityInit", "pay SDK device-id classes loaded");
    }
}
