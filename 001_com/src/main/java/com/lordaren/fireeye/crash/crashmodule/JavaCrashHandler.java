package com.lordaren.fireeye.crash.crashmodule;

import android.content.Context;

import com.lordaren.fireeye.crash.comm.info.ComInfoManager;
import com.lordaren.fireeye.crash.comm.strategy.StrategyBean;
import com.lordaren.fireeye.crash.comm.strategy.StrategyManager;
import com.lordaren.fireeye.crash.comm.utils.ELog;
import com.lordaren.fireeye.crash.comm.utils.Utils;
import com.lordaren.fireeye.lib.base.Global;

/**
 * Catches the Java crashes of this process as its default uncaught-exception handler: each one
 * becomes a CrashDetailBean that the crash handler stores and uploads, unless the app's listener
 * refuses it in onCrashSaving, and the handler that was there before then ends the process as
 * usual. A reported exception (quit false) is stored the same way as a caught one and the process
 * goes on.
 */
public class JavaCrashHandler implements Thread.UncaughtExceptionHandler {

    private final CrashHandlerHelper crashHandler;
    private final StrategyManager strategyManager;
    private final ComInfoManager comInfo;
    private Thread.UncaughtExceptionHandler previousHandler;
    private boolean handling;

    public JavaCrashHandler(Context context, CrashHandlerHelper crashHandler, StrategyManager strategyManager, ComInfoManager comInfo) {
        this.crashHandler = crashHandler;
        this.strategyManager = strategyManager;
        this.comInfo = comInfo;
    }

    public synchronized void registJavaCrashHandler() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current == this) {
            return;
        }
        previousHandler = current;
        Thread.setDefaultUncaughtExceptionHandler(this);
        ELog.debug("java crash handler registered");
    }

    public synchronized void unregistJavaCrashHandler() {
        if (Thread.getDefaultUncaughtExceptionHandler() == this) {
            Thread.setDefaultUncaughtExceptionHandler(previousHandler);
            previousHandler = null;
            ELog.debug("java crash handler unregistered");
        }
    }

    public void onStrategyChanged(StrategyBean last) {
        ELog.debug("java crash report %b", strategyManager.getStrategy().enableCrashReport);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        uncaughtException(thread, ex, true, null, null);
    }

    public void uncaughtException(Thread thread, Throwable ex, boolean quit, String message, byte[] byteDatas) {
        if (quit) {
            synchronized (this) {
                // A crash inside the handling goes straight to the previous handler.
                if (handling) {
                    passOn(thread, ex);
                    return;
                }
                handling = true;
            }
        }
        try {
            CrashDetailBean record = createCrashDetailBean(thread, ex, quit, message, byteDatas);
            if (crashHandler.handleUserCallback(record) && !crashHandler.handleCrashBean(record)) {
                crashHandler.uploadCrash(record, 3000, quit);
            }
            crashHandler.onCrashHandleEnd(record);
        } catch (Throwable t) {
            if (!ELog.error(t)) {
                t.printStackTrace();
            }
        } finally {
            if (quit) {
                passOn(thread, ex);
            }
        }
    }

    private void passOn(Thread thread, Throwable ex) {
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    private CrashDetailBean createCrashDetailBean(Thread thread, Throwable ex, boolean quit, String message, byte[] byteDatas) {
        Throwable cause = ex;
        while (cause.getCause() != null && cause.getCause() != cause) {
            cause = cause.getCause();
        }
        CrashDetailBean record = new CrashDetailBean();
        record.type = quit ? CrashDetailBean.TYPE_JAVA_CRASH : CrashDetailBean.TYPE_JAVA_CATCHED;
        record.exceptionType = cause.getClass().getName();
        String msg = cause.getMessage() == null ? "" : cause.getMessage();
        record.exceptionMsg = message == null ? msg : msg + "\n" + message;
        StackTraceElement[] frames = cause.getStackTrace();
        record.exceptionAddr = frames != null && frames.length > 0 ? frames[0].toString() : "";
        record.exceptionStack = Utils.parseThrowable(ex);
        record.stackHash = Integer.toHexString((record.exceptionType + record.exceptionStack).hashCode());
        record.exceptionTime = System.currentTimeMillis();
        record.processName = comInfo.processName;
        record.threadName = thread == null ? "" : thread.getName() + "(" + thread.getId() + ")";
        record.deviceId = comInfo.getDeviceId();
        record.userId = Global.comInfo.getUserId();
        record.crashProductVersion = comInfo.productVersion;
        record.launchTime = comInfo.launchTime;
        record.userKeyValue = comInfo.getUserKeyValue();
        record.userExtraByteDatas = byteDatas;
        return record;
    }
}
