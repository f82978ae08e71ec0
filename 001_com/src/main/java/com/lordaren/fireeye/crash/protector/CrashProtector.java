package com.lordaren.fireeye.crash.protector;

/**
 * Where the crash times of this process are kept, and after how many crashes in a row the app
 * counts as crashing at start. The native crash library that counts them is not in this build.
 */
public class CrashProtector {

    private static final CrashProtector instance = new CrashProtector();

    private String crashInfoPath;
    private int protectTimes;

    public static CrashProtector sharedInstance() {
        return instance;
    }

    public synchronized void setProtectionInfo(String crashInfoPath, int protectTimes) {
        this.crashInfoPath = crashInfoPath;
        this.protectTimes = protectTimes;
    }
}
