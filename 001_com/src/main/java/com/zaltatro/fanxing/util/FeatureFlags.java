/*
 * The single flag is a constant false and reads no configuration.
 */
package com.zaltatro.fanxing.util;

public class FeatureFlags {

    public static boolean isFeatureEnabled() {
        return false;
    }
}
