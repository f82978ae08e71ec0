package com.lordaren.fireeye.crash.export.eup;

/**
 * The app's hooks while a crash is handled: told when handling starts and ends, asked for extra
 * text and bytes to store with the crash, and told before it is saved.
 */
public interface CrashHandleListener {
    byte[] getCrashExtraData(boolean isNativeCrashed, String sigCode, String stack, String errorMessage,
                             int messageType, long timeMillis);

    void onCrashHandleStart(boolean isNativeCrashed);

    boolean onCrashHandleEnd(boolean isNativeCrashed);

    String getCrashExtraMessage(boolean isNativeCrashed, String sigCode, String stack, String errorMessage,
                                int messageType, long timeMillis);

    boolean onCrashSaving(boolean isNativeCrashed, String sigCode, String stack, String errorMessage,
                          int messageType, long timeMillis, String anrStack, String feedBackMessage,
                          String feedBackMessage2, String feedBackMessage3);
}
