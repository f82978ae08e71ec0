package com.zaltatro.sdk.external.base.push.service.util;

import java.lang.reflect.Method;

/**
 * Reads the system build properties that tell a Xiaomi MIUI system and its version.
 */
public class BuildPropertiesUtil {

    private static String systemProperty(String key) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class);
            Object value = get.invoke(null, key);
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** MIUI names its version in ro.miui.ui.version.name, as "V8". */
    public static boolean isMIUI() {
        return !systemProperty("ro.miui.ui.version.name").isEmpty();
    }

    public static boolean isGreaterThanMIUI7() {
        String name = systemProperty("ro.miui.ui.version.name");
        if (!name.startsWith("V")) {
            return false;
        }
        try {
            return Integer.parseInt(name.substring(1).split("\\.")[0]) > 7;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
