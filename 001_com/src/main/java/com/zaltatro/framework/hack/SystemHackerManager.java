package com.zaltatro.framework.hack;

import android.app.Application;

/**
 * Puts the system-service workarounds in place at app start: the Bluetooth adapter's manager
 * service is wrapped (off the main thread) so that its failures do not crash the app.
 */
public final class SystemHackerManager {

    private SystemHackerManager() {
    }

    public static void startHack(Application application) {
        BluetoothAdapterHacker.injectAsync(application);
    }
}
