package com.zaltatro.crash.network;

/**
 * Server addresses for crash reports. Empty means the requests use their built-in defaults;
 * the crash module's configuration may set other addresses before reports are sent.
 */
public final class CrashServerConfig {
    /** Where CrashFileUpload posts crash zip files. */
    public static volatile String crashFileUploadUrl = "";
    /** Where CrashStatisticsRequest posts crash records. */
    public static volatile String crashStatisticsUrl = "";

    private CrashServerConfig() {
    }
}
