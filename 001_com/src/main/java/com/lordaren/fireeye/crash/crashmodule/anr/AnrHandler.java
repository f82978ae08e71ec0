package com.lordaren.fireeye.crash.crashmodule.anr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lordaren.fireeye.crash.comm.FireEyeStrategy;
import com.lordaren.fireeye.crash.comm.db.DbManager;
import com.lordaren.fireeye.crash.comm.info.ComInfoManager;
import com.lordaren.fireeye.crash.comm.strategy.StrategyBean;
import com.lordaren.fireeye.crash.comm.strategy.StrategyManager;
import com.lordaren.fireeye.crash.comm.utils.AsyncTaskHandler;
import com.lordaren.fireeye.crash.comm.utils.ELog;
import com.lordaren.fireeye.crash.crashmodule.CrashDetailBean;
import com.lordaren.fireeye.crash.crashmodule.CrashHandlerHelper;
import com.lordaren.fireeye.crash.crashmodule.util.Utils;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Watches the main thread while the user has it opened: a tick is posted to the main looper every
 * few seconds, and one that has not run within ANR_TIMEOUT_MS counts as an ANR. The main thread's
 * stack and all threads' stacks then become a CrashDetailBean of type ANR that the crash handler
 * stores and uploads; the next ANR is looked for once the main thread answers again.
 */
public class AnrHandler {

    private static final long ANR_TIMEOUT_MS = 5000;
    private static final long CHECK_INTERVAL_MS = 1000;

    private static AnrHandler instance;

    private final ComInfoManager comInfo;
    private final CrashHandlerHelper crashHandler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private volatile boolean userOpened;
    private volatile boolean processingAnr;
    private volatile long tickPostedAt;
    private volatile boolean tickPending;
    private Thread watchdog;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            tickPending = false;
        }
    };

    private AnrHandler(ComInfoManager comInfo, CrashHandlerHelper crashHandler) {
        this.comInfo = comInfo;
        this.crashHandler = crashHandler;
    }

    public static synchronized AnrHandler getInstance(Context context, StrategyManager strategyManager, ComInfoManager comInfo,
                                                      AsyncTaskHandler handler, DbManager dbManager, CrashHandlerHelper crashHandler,
                                                      FireEyeStrategy.CrashHandleCallback callback) {
        if (instance == null) {
            instance = new AnrHandler(comInfo, crashHandler);
        }
        return instance;
    }

    public void onStrategyChanged(StrategyBean last) {
        ELog.debug("anr monitor opened %b", userOpened);
    }

    public synchronized void setUserOpend(boolean opened) {
        userOpened = opened;
        if (opened && watchdog == null) {
            watchdog = new Thread(new Runnable() {
                @Override
                public void run() {
                    watch();
                }
            }, "FireEyeAnrWatchdog");
            watchdog.setDaemon(true);
            watchdog.start();
        }
    }

    public boolean isProcessingAnr() {
        return processingAnr;
    }

    /**
     * Records an ANR from the main thread's stack now, as the watchdog would.
     */
    public void testAnrCrash() {
        handleAnr("test anr");
    }

    /**
     * Writes every thread's stack to the file; false when it can't.
     */
    public boolean testDumpSysTrace(String path) {
        if (path == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            for (Map.Entry<String, String> entry : allThreadStacks().entrySet()) {
                out.write(("\"" + entry.getKey() + "\"\n" + entry.getValue() + "\n").getBytes("utf-8"));
            }
            return true;
        } catch (Throwable t) {
            ELog.warn(t);
            return false;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Throwable ignored) {
            }
        }
    }

    private void watch() {
        while (userOpened) {
            if (!tickPending) {
                tickPending = true;
                tickPostedAt = System.currentTimeMillis();
                processingAnr = false;
                mainHandler.post(tick);
            } else if (!processingAnr && System.currentTimeMillis() - tickPostedAt >= ANR_TIMEOUT_MS) {
                processingAnr = true;
                handleAnr("main thread blocked over " + ANR_TIMEOUT_MS + " ms");
            }
            try {
                Thread.sleep(CHECK_INTERVAL_MS);
            } catch (InterruptedException e) {
                break;
            }
        }
        synchronized (this) {
            watchdog = null;
        }
    }

    private void handleAnr(String message) {
        try {
            Thread main = Looper.getMainLooper().getThread();
            String stack = Utils.getWholeStack(main.getStackTrace());
            CrashDetailBean record = new CrashDetailBean();
            record.type = CrashDetailBean.TYPE_ANR_CRASH;
            record.exceptionType = "ANR_EXCEPTION";
            record.exceptionMsg = message;
            record.exceptionAddr = "n/a";
            record.exceptionStack = stack;
            record.stackHash = Integer.toHexString(stack.hashCode());
            record.exceptionTime = System.currentTimeMillis();
            record.allThreadStacks = allThreadStacks();
            record.anrMessages = new HashMap<String, String>();
            record.anrMessages.put(CrashDetailBean.USERDATA_NAME_ANR_MESSAGE, message);
            record.threadName = main.getName() + "(" + main.getId() + ")";
            if (comInfo != null) {
                record.processName = comInfo.processName;
                record.deviceId = comInfo.getDeviceId();
                record.crashProductVersion = comInfo.productVersion;
                record.launchTime = comInfo.launchTime;
                record.userKeyValue = comInfo.getUserKeyValue();
            }
            if (crashHandler.handleUserCallback(record) && !crashHandler.handleCrashBean(record)) {
                crashHandler.uploadCrash(record, 3000, false);
            }
            crashHandler.onCrashHandleEnd(record);
        } catch (Throwable t) {
            ELog.error(t);
        }
    }

    private static Map<String, String> allThreadStacks() {
        Map<String, String> stacks = new HashMap<String, String>();
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            Thread thread = entry.getKey();
            stacks.put(thread.getName() + "(" + thread.getId() + ")", Utils.getWholeStack(entry.getValue()));
        }
        return stacks;
    }
}
