package com.zaltatro.common.utils;

import android.os.Build;

/**
 * Tells an emulator or SDK build from a phone by the build's own names: each check answers true
 * when its field carries a name that only the emulator images use.
 */
public final class BuildChecker {

    private BuildChecker() {
    }

    public static boolean checkBrand() {
        return startsWith(Build.BRAND, "generic");
    }

    public static boolean checkDevice() {
        return startsWith(Build.DEVICE, "generic") || contains(Build.DEVICE, "emulator")
                || contains(Build.DEVICE, "vbox86");
    }

    public static boolean checkModel() {
        return contains(Build.MODEL, "google_sdk") || contains(Build.MODEL, "Emulator")
                || contains(Build.MODEL, "Android SDK built for");
    }

    public static boolean checkProduct() {
        String product = Build.PRODUCT;
        return "sdk".equals(product) || startsWith(product, "sdk_") || contains(product, "_sdk")
                || contains(product, "google_sdk") || contains(product, "emulator")
                || contains(product, "simulator") || contains(product, "vbox86p");
    }

    private static boolean startsWith(String value, String prefix) {
        return value != null && value.startsWith(prefix);
    }

    private static boolean contains(String value, String part) {
        return value != null && value.contains(part);
    }
}
