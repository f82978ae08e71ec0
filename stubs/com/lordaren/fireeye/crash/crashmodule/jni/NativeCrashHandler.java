// Stand-in for the crash module's native crash handler: its JNI library is not available, so no native crash is caught.
package com.lordaren.fireeye.crash.crashmodule.jni;

import android.content.Context;

import com.lordaren.fireeye.crash.comm.info.ComInfoManager;
import com.lordaren.fireeye.crash.comm.strategy.StrategyBean;
import com.lordaren.fireeye.crash.comm.strategy.StrategyManager;
import com.lordaren.fireeye.crash.comm.utils.AsyncTaskHandler;
import com.lordaren.fireeye.crash.comm.utils.ELog;
import com.lordaren.fireeye.crash.crashmodule.CrashHandlerHelper;

/**
 * Keeps the switches that the crash manager sets; without the native library there is nothing to
 * register, no record file to upload or remove, and no native crash to cause.
 */
public class NativeCrashHandler {

    private static NativeCrashHandler instance;

    private boolean userOpened = true;
    private boolean catchAnrTrace;

    private NativeCrashHandler() {
    }

    public static synchronized NativeCrashHandler getInstance(Context context, ComInfoManager info, CrashHandlerHelper crashHandler,
                                                              StrategyManager strategyManager, AsyncTaskHandler handler,
                                                              boolean isRooted, String soPath) {
        if (instance == null) {
            instance = new NativeCrashHandler();
        }
        return instance;
    }

    public void onStrategyChanged(StrategyBean last) {
    }

    public synchronized void setUserOpened(boolean opened) {
        userOpened = opened;
    }

    public synchronized void enableCatchAnrTrace() {
        catchAnrTrace = true;
    }

    public void testNativeCrash() {
        testNativeCrash(false, false, false);
    }

    public void testNativeCrash(boolean isAnr, boolean saveData, boolean otherThread) {
        ELog.warn("native crash library not loaded, no native crash (opened %b, anr trace %b)", userOpened, catchAnrTrace);
    }

    public NativeExceptionHandler getNativeExceptionHandler() {
        return null;
    }

    public void checkUploadRecordCrash() {
    }

    public void removeEmptyNativeRecordFiles() {
    }
}
