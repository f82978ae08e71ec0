package com.lordaren.fireeye.crash.comm.strategy;

/**
 * How the crash module reports: whether crashes are sent, and where.
 */
public class StrategyBean {
    public static String defaultCrashUrl = "https://report.example/api/v1/crash";

    public boolean enableCrashReport = true;
    public String crashUrl = defaultCrashUrl;
}
