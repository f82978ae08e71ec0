// Stand-in for the crash module's native exception handler type (the native crash library is not available).
package com.lordaren.fireeye.crash.crashmodule.jni;

/**
 * What the native crash library calls back into; nothing in this build receives native crashes.
 */
public interface NativeExceptionHandler {
}
