/*
 * Tells whether the device maker or a given ROM name belongs to the vivo or oppo families. Device
 * checks compare the build manufacturer ignoring case, and the oppo family also takes oneplus and
 * realme.
 */
package com.lordaren.fireeye.crash.comm.utils;

import android.os.Build;

import java.util.Locale;

public class DeviceUtils {

    public static boolean isManufacturer(String name) {
        return Build.MANUFACTURER.equalsIgnoreCase(name);
    }

    public static boolean isVivoManufacturer() {
        return isManufacturer("vivo");
    }

    public static boolean isOppoManufacturer() {
        return isManufacturer("oppo") || isManufacturer("oneplus") || isManufacturer("realme");
    }

    public static boolean isVivoROM(String romName) {
        if (romName == null) {
            return false;
        }
        // Upper-casing with Locale.ROOT keeps the prefix test the same whatever the device
        // language, so "vivoRom" and "VIVOROM" both match.
        return romName.toUpperCase(Locale.ROOT).startsWith("VIVO");
    }

    public static boolean isOppoROM(String romName) {
        if (romName == null) {
            return false;
        }
        return romName.toUpperCase(Locale.ROOT).startsWith("OPPO") || romName.toUpperCase(Locale.ROOT).startsWith("REALME");
    }
}
