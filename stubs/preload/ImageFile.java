// Stand-in for the init hook that an SDK packaging tool generates for the native security library's loader (class U). The tool is not
// served, so this hook does its once-only step alone: it notes, once per process, that the SDK is in use.
package preload;

import android.util.Log;

public final class ImageFile {
    private static boolean initialized;

    private ImageFile() {
    }

    /** Called from the static initialiser of each class of the SDK; only the first call acts. */
    public static synchronized void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        Log.i("ImageFile", "native security library loader class loaded");
    }
}
