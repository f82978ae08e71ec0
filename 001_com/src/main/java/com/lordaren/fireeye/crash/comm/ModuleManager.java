package com.lordaren.fireeye.crash.comm;

/**
 * The crash module's switches. In debug mode uploads are not rate-limited and crashes are never
 * merged.
 */
public class ModuleManager {
    public static boolean isDebug = false;
}
