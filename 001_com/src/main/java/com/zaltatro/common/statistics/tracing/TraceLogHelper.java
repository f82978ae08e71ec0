/*
 * Declares a pattern that matches "a=" followed by digits, and a reportEvent entry point that
 * takes an event code and a message.
 */
package com.zaltatro.common.statistics.tracing;

import java.util.regex.Pattern;

public class TraceLogHelper {
    private static final Pattern PARAM_PATTERN = Pattern.compile("a=(\\d+)");

    public static void reportEvent(int eventCode, String message) {}
}
