package com.lordaren.fireeye.crash.crashmodule;

/**
 * The crash handler's hooks while a crash is handled (CrashHandlerHelper): told when handling
 * starts and ends, asked for extra text and bytes to store with the crash, and told before it is
 * saved, with the crash's user, device, record, process and thread.
 */
public interface RqdCrashListener {
    void onCrashHandleStart(boolean isNative);

    String getCrashExtraMessage(boolean isNative, String exceptionType, String exceptionAddr, String exceptionStack,
                                int messageType, long exceptionTime);

    byte[] getCrashExtraData(boolean isNative, String exceptionType, String exceptionAddr, String exceptionStack,
                             int messageType, long exceptionTime);

    boolean onCrashSaving(boolean isNative, String exceptionType, String exceptionMsg, String exceptionAddr,
                          String exceptionStack, int messageType, long exceptionTime, String userId, String deviceId,
                          String recordId, String processName, String threadName);

    boolean onCrashHandleEnd(boolean isNative);
}
