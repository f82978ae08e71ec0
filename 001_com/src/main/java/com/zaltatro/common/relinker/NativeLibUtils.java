package com.zaltatro.common.relinker;

/**
 * Version numbers of the app's native libraries, as the startup, day-use, crash and feedback
 * reports list them ("name_version," for each library above 0).
 */
public final class NativeLibUtils {

    private NativeLibUtils() {
    }

    /**
     * The version of a library that was installed as an update, by its System.loadLibrary name.
     * This app only loads the copies that ship inside the APK (see NativeLibLoader), which carry
     * no version of their own, so every library reports 0 and the reports list none.
     */
    public static int getVersion(String libName) {
        return 0;
    }
}
