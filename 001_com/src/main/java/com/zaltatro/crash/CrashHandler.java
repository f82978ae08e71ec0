/*
 * Captures fatal Java and native crashes, builds a crash report for each, and also files reports
 * for caught exceptions and plain messages without ending the process. Creating the singleton
 * through getInstance installs it as the default uncaught-exception handler and remembers the one
 * it replaces, while native crashes arrive through onNativeCrashed. Each report path registers
 * collector adapter classes on a manager from AdapterMgrFactory, dispatches them to fill a
 * CrashBean, and hands the bean, or a CrashRecord wrapping it, to CrashReporter. After a fatal
 * Java crash the remembered handler is called so normal termination still follows. Static helpers
 * keep a shared set of loaded native library paths and start CrashService to upload stored
 * crashes.
 */
package com.zaltatro.crash;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.datacollect.event.DataEvent;
import com.zaltatro.common.player.kugouplayer.JniGlobalEventListen;
import com.zaltatro.common.relinker.LibRelinker;
import com.zaltatro.common.utils.ErrorReporter;
import com.zaltatro.common.utils.ServiceBinder;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.utils.x86so.X86SoHelper;
import com.zaltatro.crash.adapter.AdapterMgrFactory;
import com.zaltatro.crash.adapter.collector.AnrStackAdapter;
import com.zaltatro.crash.adapter.collector.ClassLoaderAdapter;
import com.zaltatro.crash.adapter.collector.DeviceInfoAdapter;
import com.zaltatro.crash.adapter.collector.LibraryLoadAdapter;
import com.zaltatro.crash.adapter.collector.MediaActivityAdapter;
import com.zaltatro.crash.adapter.collector.MemoryInfoAdapter;
import com.zaltatro.crash.adapter.collector.NativeCrashAdapter;
import com.zaltatro.crash.adapter.collector.PatchErrorAdapter;
import com.zaltatro.crash.adapter.collector.ProcessNameAdapter;
import com.zaltatro.crash.adapter.collector.RecycledBitmapAdapter;
import com.zaltatro.crash.adapter.collector.RedirectLogAdapter;
import com.zaltatro.crash.adapter.collector.RemoteServiceAdapter;
import com.zaltatro.crash.adapter.collector.StackTraceAdapter;
import com.zaltatro.crash.adapter.collector.ThreadCountAdapter;
import com.zaltatro.crash.adapter.collector.ToastAdapter;
import com.zaltatro.crash.zip.CrashLogger;
import com.zaltatro.crash.zip.CrashUtil;

import java.io.File;
import java.lang.Thread.UncaughtExceptionHandler;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Keeps per-crash state in instance fields, so the single instance from getInstance is the one
 * that matters; its two guards let each kind of fatal crash be handled once per process.
 */
public class CrashHandler implements JniGlobalEventListen, UncaughtExceptionHandler {
    /**
     * The application context rather than the caller's, because the singleton lives for the whole
     * process.
     */
    private final Context appContext;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile CrashHandler instance;
    /**
     * Written by any thread that loads a library, and duplicates collapse. getLoadedLibraries
     * copies it under its own lock because iterating a synchronized set needs that lock.
     */
    private static Set<String> LOAD_LIBS =
            Collections.synchronizedSet(new HashSet<String>()); // Set是无序的, 随意, 后插不覆盖
    /**
     * Refreshed from CrashUtil.hasPendingCrash at the start of each crash path. It decides whether
     * a failed first send is retried and whether a failure inside the crash logic is itself
     * reported.
     */
    private volatile boolean sendEnabled;
    /**
     * The handler installed before this one, captured in the constructor; if it is null, crashes
     * are not passed on.
     */
    private UncaughtExceptionHandler defaultHandler;
    /**
     * getAndSet(true) returns false only for the first caller, so only the first uncaught
     * exception runs the full report.
     */
    private AtomicBoolean uncaughtGuard = new AtomicBoolean(false);
    /**
     * Same one-shot rule for native crash callbacks, kept separate from the Java guard so a native
     * crash is still reported after a Java one.
     */
    private AtomicBoolean nativeGuard = new AtomicBoolean(false);

    static {
        // Runs once when the class is loaded, before any instance exists; RedirectLogAdapter is
        // also among the collectors registered in reportCrash.
        RedirectLogAdapter.startRedirect();
    }

    public static void addLoadedLibrary(String lib) {
        // Null or empty names are ignored; other names are stored as given, without resolving them
        // to a path.
        if (TextUtils.isEmpty(lib)) {
            return;
        }
        CrashLogger.info("vz-loadlib1", lib + "");
        LOAD_LIBS.add(lib);
    }

    public static void addNativeLibrary(String libName) {
        if (TextUtils.isEmpty(libName)) {
            return;
        }
        // A bare name becomes a file name, e.g. "foo" turns into "libfoo.so" through
        // System.mapLibraryName, and is then resolved against the app's native library directory,
        // giving nativeLibraryDir/libfoo.so.
        if (!libName.startsWith("lib") || !libName.endsWith(".so")) {
            libName = System.mapLibraryName(libName);
        }
        Context context = KGCommonApplication.getContext();
        File libFile = null;
        // If the application info cannot be read, the stack trace is printed and nothing is added
        // to the set.
        try {
            String nativeLibraryDir = context.getApplicationInfo().nativeLibraryDir;
            libFile = new File(nativeLibraryDir, libName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (libFile != null) {
            CrashLogger.error("vz-loadlib2", libFile.getAbsolutePath() + "");
            LOAD_LIBS.add(libFile.getAbsolutePath());
        }
    }


    public static HashSet<String> getLoadedLibraries() {
        // Returns a snapshot copy, so callers can iterate or change it without locking or
        // affecting the shared set.
        synchronized (LOAD_LIBS) {
            return new HashSet<>(LOAD_LIBS);
        }
    }

    /**
     * Capturing the old default handler before installing this one is what lets callSystemHandler
     * chain to it; in the other order defaultHandler would point back at this object.
     */
    private CrashHandler(@NonNull Context context) {
        appContext = context.getApplicationContext();
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        CrashLogger.info("-----sDefaultHandler----1: " + defaultHandler);
        Thread.setDefaultUncaughtExceptionHandler(this);
        CrashLogger.info("-----sDefaultHandler----2: " + Thread.getDefaultUncaughtExceptionHandler());
        com.zaltatro.common.app.CrashReporter.uninstall();
        // When isKugouProcess() is false, only ErrorReporter.report() runs. Foreground and support
        // processes do nothing more here, and every other process checks for stored crashes
        // itself.
        if (!KGCommonApplication.isKugouProcess()) {
            ErrorReporter.report();
        } else if (KGCommonApplication.isForeProcess()) {
        } else if (KGCommonApplication.isSupportProcess()) {
        } else {
            // 后台进程检查并发送 crash 统计
            CrashLogger.info("vz-KGUncaughtHandler", "--------- 自行 checkAndSendCrash ---------");
            // The constructor returns early when CrashChecker reports nothing pending, so no
            // delayed task is scheduled.
            if (!CrashChecker.isPending(appContext, false, true)) {
                return;
            }

            // The send is delayed 3000 ms on the main looper and then moved to an AsyncTask, which
            // keeps the upload off the main thread. forceCheck true makes checkAndSendCrash skip
            // starting CrashService and only flush pending records.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                @Override
                public void run() {
                    new AsyncTask() {

                        @Override
                        protected Object doInBackground(Object[] params) {
                            checkAndSendCrash(appContext, true);
                            return null;
                        }

                    }.execute();

                }
            }, 3000);
        }

    }

    public static void logCrash(String log) {
        // Logs at error level under the fixed tag shared by the crash flow.
        CrashLogger.error("vz-KGUncaughtHandler", log);
    }

    public static CrashHandler getInstance(@NonNull Context context) {
        // Double-checked locking: only the first call constructs, so only the first caller's
        // context is used. Because construction installs the default handler, that first call also
        // has this side effect.
        if (instance == null) {
            synchronized (CrashHandler.class) {
                if (instance == null) {
                    instance = new CrashHandler(context);
                }
            }
        }
        return instance;
    }

    /**
     * paths must hold at least three entries. All three go, in order, to the string adapters, and
     * paths[1] is also logged and passed to LibRelinker.relink. A shorter array throws inside the
     * try and ends up in the catch.
     */
    @Override
    public void onNativeCrashed(String[] paths) {
        // Only the first native crash callback is handled; any later call returns at once.
        if (nativeGuard.getAndSet(true)) {
            return;
        }
        DataCollector.asFore().reportEvent(DataEvent.EventType.AppCrash);
        final long startTime = System.currentTimeMillis();
        try {
            CrashLogger.info("fatal", paths[1]);
            LibRelinker.relink(paths[1], 0);
            // Read before any collection so the catch block below sees it even when collection
            // fails.
            sendEnabled = CrashUtil.hasPendingCrash(appContext);
            CrashMgr.putTrace("test.native");

            AdapterMgrFactory.StringAdapterMgr stringAdapterMgr = AdapterMgrFactory.newStringMgr();
            stringAdapterMgr.register(NativeCrashAdapter.class);
            stringAdapterMgr.register(DeviceInfoAdapter.class);
            stringAdapterMgr.register(ProcessNameAdapter.class);

            // Native crashes use bean type 1006, Java crashes 1005 and caught reports 1007.
            final CrashBean crashBean = new CrashBean(1006);
            stringAdapterMgr.dispatchStrings(crashBean,
                    paths[0], paths[1], paths[2], appContext);

            final CrashRecord record = new CrashRecord(crashBean, false, false);
            // The send with true is tried first. Only when it returns false and a stored crash is
            // pending is the plain send(record) used as a second attempt.
            boolean providerSuccessed = CrashReporter.getInstance(appContext).send(record, true);
            if (!providerSuccessed && sendEnabled) {
                CrashReporter.getInstance(appContext).send(record); // 回写统计记录
            }
            CrashLogger.info("onNativeCrashed providerSuccessed " + providerSuccessed + "@_duration:" + (System.currentTimeMillis() - startTime));
        } catch (final Throwable e) {
            // With sendEnabled, a helper thread reports the error and then kills the process in
            // its finally block, while this thread sleeps 3000 ms to give it time. With
            // sendEnabled false the method just returns.
            CrashLogger.info("vz-KGUncaughtHandler", "onNativeCrashed2 " + e);
            if (sendEnabled) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // 冗错逻辑
                            CrashReporter.getInstance(appContext).reportWithNote(e,
                                    "C崩溃统计逻辑异常,情节非常严重,请火速处理。");
                        } finally {
                            CrashLogger.info("vz-KGUncaughtHandler",
                                    "onNativeCrashed 直接杀进程@_duration:" + (System.currentTimeMillis() - startTime));
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }
                }).start();
                SystemClock.sleep(3000);
            }
        }
    }

    @Override
    public void uncaughtException(final Thread t, final Throwable tx) {
        //是否处于崩溃中，防止重复收集。
        if (uncaughtGuard.getAndSet(true)) {
            // A crash that arrives while the first is still being handled is not collected again,
            // but the previous handler still receives it.
            callSystemHandler(false, t, tx);
            return;
        }
        Log.d("siganid", "is crash");
        DataCollector.asFore().reportEvent(DataEvent.EventType.AppCrash);
        try {
            // Must be set before reportCrash, which reads it to choose pending and the retry path,
            // and before the catch below reads it.
            sendEnabled = CrashUtil.hasPendingCrash(appContext);
            CrashMgr.putTrace("test.java");

            final CrashBean crashBean = new CrashBean(1005);
            reportCrash(t, tx, crashBean);
        } catch (final Throwable e) {
            // When sendEnabled is false, the previous handler is called directly from this catch.
            if (sendEnabled) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            CrashReporter.getInstance(appContext).reportWithNote(e,
                                    "崩溃统计逻辑异常,情节非常严重,请火速处理。");
                        } finally {
                            callSystemHandler(false, t, tx);
                        }
                    }
                }).start();
            } else {
                callSystemHandler(false, t, tx);
            }
        }
        // Holds the crashing thread for 5000 ms so the background send and handler threads started
        // above get time to run.
        SystemClock.sleep(5000);
        CrashLogger.info("注意这个日志很重要 fatal uncaughtException");
    }



    public String reportCrash(final Thread t, final Throwable t1, final @NonNull CrashBean crashBean) {
        final long startTime = System.currentTimeMillis();
        logCrash("--------- uncaughtException.begin ---------");
        CrashLogger.error("fatal kugou crash", t1);

        // Fourteen collectors are registered, and dispatchThread fills the bean from the thread,
        // the throwable and the context.
        AdapterMgrFactory.ThreadAdapterMgr mgr = AdapterMgrFactory.newThreadMgr();
        mgr.register(StackTraceAdapter.class);
        mgr.register(PatchErrorAdapter.class);
        mgr.register(DeviceInfoAdapter.class);
        mgr.register(MemoryInfoAdapter.class);
        mgr.register(ProcessNameAdapter.class);
        mgr.register(AnrStackAdapter.class);
        mgr.register(RecycledBitmapAdapter.class);
        mgr.register(ToastAdapter.class);
        mgr.register(ClassLoaderAdapter.class);
        mgr.register(ThreadCountAdapter.class);
        mgr.register(RedirectLogAdapter.class);
        mgr.register(LibraryLoadAdapter.class);
        mgr.register(RemoteServiceAdapter.class);
        mgr.register(MediaActivityAdapter.class);
        mgr.dispatchThread(crashBean, t, t1, appContext);

        // pending is true only in the foreground process when a stored crash exists. It goes into
        // the CrashRecord and on to callSystemHandler.
        boolean pending = KGCommonApplication.isForeProcess() && sendEnabled;
        final CrashRecord record = new CrashRecord(crashBean, false, pending);
        boolean providerSuccessed = CrashReporter.getInstance(appContext).send(record, true);
        // When the first send fails and sendEnabled is true, the retry and then the hand-off to
        // the previous handler run on a new thread in that order, so the record is written before
        // the previous handler runs. Otherwise the previous handler is called here on the crashing
        // thread.
        if (!providerSuccessed && sendEnabled) {
            final boolean fpend = pending;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    CrashReporter.getInstance(appContext).send(record);
                    callSystemHandler(fpend, t, t1);
                }
            }).start();
        } else {
            callSystemHandler(pending, t, t1);
        }
        logCrash("--------- uncaughtException.end --------- 耗时: " + (System.currentTimeMillis() - startTime));
        return "";

    }

    public String reportException(Throwable throwable, String notes, boolean withNewProcess) {
        // Reports a caught throwable without calling the previous handler. Notes are appended
        // after dispatch, so they come after any notes the adapters added.
        AdapterMgrFactory.ThreadAdapterMgr mgr = AdapterMgrFactory.newThreadMgr();
        mgr.register(StackTraceAdapter.class);
        mgr.register(DeviceInfoAdapter.class);
        mgr.register(ProcessNameAdapter.class);
        mgr.register(LibraryLoadAdapter.class);
        CrashBean crashBean = new CrashBean(1007);
        mgr.dispatchThread(crashBean, Thread.currentThread(), throwable, appContext);
        if (!TextUtils.isEmpty(notes)) {
            crashBean.notes.append(notes);
        }
        CrashReporter.getInstance(appContext).sendBean(crashBean, withNewProcess, false);
        return "";
    }


    public String reportMessage(String message, String tag, boolean withNewProcess) {
        AdapterMgrFactory.ThreadAdapterMgr mgr = AdapterMgrFactory.newThreadMgr();
        mgr.register(DeviceInfoAdapter.class);
        mgr.register(ProcessNameAdapter.class);

        CrashBean crashBean = new CrashBean(1007);
        // message is appended before dispatch, which receives a null throwable. The tag argument
        // is used only if the adapters left crashBean.tag empty, so a tag set by an adapter wins.
        if (!TextUtils.isEmpty(message)) {
            crashBean.notes.append(message);
        }
        mgr.dispatchThread(crashBean, Thread.currentThread(), null, appContext);
        if (!TextUtils.isEmpty(tag) && TextUtils.isEmpty(crashBean.tag)) {
            crashBean.tag = tag;
        }
        CrashReporter.getInstance(appContext).sendBean(crashBean, withNewProcess, false);
        return "";
    }


    public String reportKeyedMessage(String message, String key) {
        // Uses the native-crash string adapters with message in the middle slot, the one paths[1]
        // fills in onNativeCrashed, and empty strings around it. key becomes the tag only if none
        // was set, and the bean is always sent with withNewProcess true.
        AdapterMgrFactory.StringAdapterMgr stringAdapterMgr = AdapterMgrFactory.newStringMgr();
        stringAdapterMgr.register(NativeCrashAdapter.class);
        stringAdapterMgr.register(DeviceInfoAdapter.class);

        CrashBean crashBean = new CrashBean(1006);
        stringAdapterMgr.dispatchStrings(crashBean,
                "", message, "", appContext);
        if (!TextUtils.isEmpty(key) && TextUtils.isEmpty(crashBean.tag)) {
            crashBean.tag = key;
        }
        CrashReporter.getInstance(appContext).sendBean(crashBean, true, false);
        return "";
    }


    private static Intent buildCrashServiceIntent(Context context) {
        // Passes four upload URLs read from ConfigManager2 to CrashService as extras; the crash
        // tree URL gets "?cmd=502" appended to the configured value.
        Intent service = new Intent(context, CrashService.class);
        service.putExtra("url_ccrash_rate",
                ConfigManager2.getInstance().getString(ListenConfigKeys.listenStatsmoduleUrlKgm));
        service.putExtra("url_jcrash_rate",
                ConfigManager2.getInstance().getString(AppConfigKeys.listenStatsmoduleUrlCrash));
        service.putExtra("url_crash_tree",
                ConfigManager2.getInstance().getString(AppConfigKeys.listenUtilmoduleUrlCrash) + "?cmd=502");
        service.putExtra("url_crash_attach",
                ConfigManager2.getInstance().getString(AppConfigKeys.LISTEN_UTILMODULE_URL_UPLOADNDK));
        return service;
    }

    public static void checkAndSendCrash(Context context, boolean forceCheck) {
        // Does nothing below API level 21, and nothing beyond a log line when CrashUtil finds no
        // stored crash.
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }
        if (CrashUtil.hasPendingCrash(context)) {
            // The two checks are independent. Without forceCheck, and when isPending(context,
            // false, false) holds, CrashService is bound and started with the check_and_send_crash
            // action and no feedback dialog. Then, if isPending(context, false, true) holds,
            // CrashReporter also flushes its pending records, so both can run in one call.
            if (!forceCheck && CrashChecker.isPending(context, false, false)) {
                logCrash("checkAndSendCrash1 has crash need to send");
                Intent service = buildCrashServiceIntent(context);
                service.setAction("check_and_send_crash");
                service.putExtra("intent_show_feedback_dlg", false);
                ServiceBinder.bind(service.getComponent(), context);
                context.startService(service);
            }
            if (CrashChecker.isPending(context, false, true)) {
                CrashReporter.getInstance(context).flushPending();
            }
        } else {
            logCrash("checkAndSendCrash - no - crash need to send, " + forceCheck);
        }
    }


    private void callSystemHandler(boolean pending, Thread t, Throwable t1) {
        // Logs the stack trace and passes the crash to the handler captured in the constructor; if
        // none was captured, it only logs.
        CrashLogger.info("______callSystemUncaughtException---\n " + Log.getStackTraceString(t1));
        UncaughtExceptionHandler handler = defaultHandler;
        if (handler != null) {
            handler.uncaughtException(t, t1);
        }
    }

    public static void reportThrowable(Throwable throwable) {
        // Skipped on an x86 decoder without the x86 libraries installed, and below API 21;
        // otherwise it behaves the same as reportCaught.
        if (X86SoHelper.isX86Decoder() && !X86SoHelper.isX86SoInstalled()) {
            return;
        }
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }
        reportCaught(throwable);
    }

    public static void reportCaught(Throwable throwable) {
        reportCaughtInBackground(throwable, "", false);
    }

    public static void reportCaughtWithNote(Throwable throwable, String notes) {
        reportCaughtInBackground(throwable, notes, false);
    }

    public static void reportCaughtInBackground(final Throwable throwable, final String notes, final boolean withNewProcess) {
        // Null throwables are dropped. Each call creates a single-thread executor, and shutdown
        // right after execute lets the queued report finish before the thread ends.
        if (throwable == null) {
            return;
        }
        try {
            final ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // The fixed note is put in front of notes. getInstance here may create the
                    // singleton, and so install the handler, if nothing did earlier.
                    CrashHandler.getInstance(KGCommonApplication.getContext())
                            .reportException(throwable, "被catch住的值的注意的崩溃，直接发送崩溃统计;" + notes, withNewProcess);
                }
            });
            executor.shutdown();
        } catch (Throwable t) {
            CrashLogger.error(t);
        }
    }

    public static void reportCaughtOnPool(final Throwable throwable) {
        // Runs on the shared TaskExecutor instead of a new thread, always with withNewProcess true
        // and only the fixed note, and without the null check that reportCaughtInBackground makes.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                CrashHandler
                        .getInstance(KGCommonApplication.getContext())
                        .reportException(throwable,
                                "被catch住的值的注意的崩溃，直接发送崩溃统计;", true);
            }
        });
    }
}
