package com.lordaren.fireeye.crash.crashmodule.util;

/**
 * Stack helpers of the crash handlers.
 */
public class Utils {

    /**
     * The frames one a line, as a stack trace prints them.
     */
    public static String getWholeStack(StackTraceElement[] stack) {
        StringBuilder sb = new StringBuilder();
        if (stack != null) {
            for (StackTraceElement element : stack) {
                sb.append(element.toString()).append("\n");
            }
        }
        return sb.toString();
    }
}
