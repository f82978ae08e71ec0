/*
 * Checked exception whose only content is the log text given as its message.
 */
package com.zaltatro.crash.error;

public class CrashException extends Exception {
    public CrashException(String log) {
        super(log);
    }
}
