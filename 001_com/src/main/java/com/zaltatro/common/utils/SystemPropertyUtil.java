/*
 * Runs the getprop command as a child process for one key and returns the first line it prints. An
 * IOException while starting or reading gives null. In either case the reader is closed and the
 * process destroyed before returning.
 */
package com.zaltatro.common.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads system properties through the {@code getprop} command.
 */
public class SystemPropertyUtil {

    /**
     * Returns the first line printed by {@code getprop} for the given key, or null if it cannot be read.
     */
    public static String getSystemProperty(String propertyKey) {
        String line;
        BufferedReader input = null;
        java.lang.Process p = null;
        try {
            // The key is appended to the command text unchanged.
            p = Runtime.getRuntime().exec("getprop " + propertyKey);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            // readLine returns null if the output ends before any line, and that null is returned.
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            if (DebugLog.isEnabled()) {
                DebugLog.logDebug("SystemPropertyUtil", "Unable to read sysprop " + propertyKey
                        + ex);
            }
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ex) {
                    if (DebugLog.isEnabled()) {
                        DebugLog.logDebug("SystemPropertyUtil", "Exception while closing InputStream"
                                + ex);
                    }
                }
            }
            if (p != null) {
                // The process is destroyed after reading whether or not it has exited on its own.
                p.destroy();
            }
        }
        return line;
    }
}
