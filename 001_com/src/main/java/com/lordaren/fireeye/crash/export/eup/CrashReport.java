package com.lordaren.fireeye.crash.export.eup;

/**
 * The crash module's start in this process: each crash is tagged with it and the pid.
 */
public class CrashReport {
    /**
     * Set when the crash module is first used in this process.
     */
    public static final long initTime = System.currentTimeMillis();
}
