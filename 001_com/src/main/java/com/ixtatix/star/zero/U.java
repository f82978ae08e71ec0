/*
 * Declares native methods implemented by the "ostar" library and loads that library once, when the
 * class is first initialized. ImageFile.init() runs before the load attempt.
 */
package com.ixtatix.star.zero;

import android.content.Context;

import preload.ImageFile;

import sdk.SdkMark;

// Class and method names are bound by name from the native library "ostar".
@SdkMark(code = 532)
public class U {

    public static native byte[] a(int type, byte[] data, byte[] key, byte[] extra);

    public static native String[] c(int type);

    public static native byte[] d(long id);

    public static native String o();

    public static native String x(String input);

    public static native String z(Context context);

    public static native String p();

    public static native String r();

    public static native String s();

    public static native String u();

    public static native byte e(String name, long value);

    public static native void n(Context context, String value);

    /**
     * Stays false if the load fails, and the failure is only printed. Calling any native method
     * here would then throw UnsatisfiedLinkError.
     */
    public static boolean libraryLoaded = false;

    static {
        // This runs ahead of the load attempt, so it also happens when loading later fails.
        ImageFile.init();

        try {
            System.loadLibrary("ostar");
            libraryLoaded = true;
        } catch (UnsatisfiedLinkError error) {
            error.printStackTrace();
        }
    }

}
