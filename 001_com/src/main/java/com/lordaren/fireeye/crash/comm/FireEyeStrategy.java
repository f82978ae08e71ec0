package com.lordaren.fireeye.crash.comm;

import java.util.Map;

/**
 * The crash module's settings that the app hands in.
 */
public class FireEyeStrategy {

    /**
     * The app's hooks when a crash is being handled: a map of its own data to store with the crash,
     * and extra bytes.
     */
    public interface CrashHandleCallback {
        Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack);

        byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack);
    }
}
