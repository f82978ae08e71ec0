/*
 * Runs crash reporting for one process through a single instance created by init. The constructor
 * builds one CrashHandlerHelper and gives it to the Java, native and ANR handlers, so all three
 * store and report crashes through the same helper. Callers turn each monitor on or off, pass
 * caught throwables to the Java handler on a background task, and start uploads of stored crashes.
 * uploadCrashs takes a file lock, loads the stored records, keeps at most the newest twenty and
 * hands them to the helper; a strategy change reaches all three handlers and then schedules such
 * an upload. A bit mask decides which error kinds should trigger callbacks.
 */
package com.lordaren.fireeye.crash.crashmodule;

import android.content.Context;

import com.lordaren.fireeye.crash.comm.FireEyeStrategy;
import com.lordaren.fireeye.crash.comm.db.DbManager;
import com.lordaren.fireeye.crash.comm.db.LocalRecordBean;
import com.lordaren.fireeye.crash.comm.info.AppInfo;
import com.lordaren.fireeye.crash.comm.info.ComInfoManager;
import com.lordaren.fireeye.crash.comm.strategy.StrategyBean;
import com.lordaren.fireeye.crash.comm.strategy.StrategyManager;
import com.lordaren.fireeye.crash.comm.upload.UploadManager;
import com.lordaren.fireeye.crash.comm.utils.AsyncTaskHandler;
import com.lordaren.fireeye.crash.comm.utils.ELog;
import com.lordaren.fireeye.crash.comm.utils.Utils;
import com.lordaren.fireeye.crash.crashmodule.anr.AnrHandler;
import com.lordaren.fireeye.crash.crashmodule.jni.NativeCrashHandler;
import com.lordaren.fireeye.crash.crashmodule.jni.NativeExceptionHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CrashManager {

    /**
     * Equals seven times ONE_DAY_MILLI_SECOND.
     */
    public static long MAX_CRASH_AVAIL_RERIOD = 604800000L;

    public static int MAX_CRASH_LOG_LENGTH = 20480;

    public static int MAX_CRASH_STACK_LENGTH = 20480;

    public static final int MAX_CRASH_MESSAGE_LENGTH = 1000;

    /**
     * The most crashes sent in one uploadCrashs run. A longer list is cut down to its twenty
     * newest entries.
     */
    public static final long MAX_UPLOAD_COUNT = 20L;

    public static final long MAX_RECORD_UPLOAD_COUNT = 3L;

    public static final int MAX_CRASH_PROCESS_TIME = 3000;

    /**
     * Same value as ONE_DAY_MILLI_SECOND.
     */
    public static final int MAX_MERGE_PERIOD = 86400000;

    public static int MIN_CRASH_DO_MERGE = 2;

    /**
     * The delay onStrategyChanged passes to uploadCrashs.
     */
    public static final int CRASH_UPLOAD_INTERVAL_TIME = 3000;

    public static int CRASH_STORE_MAX_SIZE = 5000;

    public static String CRASH_STORE_PATH;

    public static boolean IS_CRASH_STORE_SDCARD;

    public static boolean MERGE_ENABLE = true;

    public static String LOG_TAG_FILTER = null;

    public static String crashFilter = null;

    public static String crashRegularFilter = null;

    public static boolean keepPreLog = false;

    public static boolean UPLOAD_SPOT_CRASH = true;

    /**
     * The constructor overwrites this with its moduleId, so it holds the id given to the one
     * instance.
     */
    public static int MODULE_ID = 0;

    public static final int ONE_DAY_MILLI_SECOND = 86400000;

    /**
     * Set once by init and never replaced afterwards.
     */
    private static CrashManager instance;

    private final NativeCrashHandler nativeHandler;

    private final JavaCrashHandler javaHandler;

    private final AnrHandler anrHandler;

    private final Context mContext;

    /**
     * Shared with all three handlers, and used here directly to save, load and upload records.
     */
    public final CrashHandlerHelper crashHandler;

    public final StrategyManager strategyManager;

    public final AsyncTaskHandler asyncTaskHandler;

    /**
     * Caches the result of isLastProcessCrashed and stays null until its first call. The cache is
     * needed because that first call deletes the matching records, so a second database lookup
     * would find nothing.
     */
    private Boolean isLastCrashed;

    /**
     * Name and lifetime in milliseconds of the file lock taken by uploadCrashs. A run that cannot
     * take the lock returns without uploading.
     */
    private static final String LOCAL_CRASH_FILE_LOCK_NAME = "local_crash_lock";
    private static final long LOCAL_CRASH_FILE_LOCK_EXPIRED_TIME = 10000; // ms

    /**
     * Returns null until init has run.
     */
    public synchronized static CrashManager getInstance() {
        return instance;
    }

    public RqdCrashListener rqdCallback;

    public FireEyeStrategy.CrashHandleCallback fireeyeCallback;

    // bit flags selecting which error types trigger callbacks
    private int callBackType = 31;

    private boolean closeErrorCallback = false;

    /**
     * The order of steps matters. crashHandler must exist before the Java, native and ANR
     * handlers, which each take it, and the native handler is stored in the common info only after
     * it has been obtained.
     */
    protected CrashManager(int moduleId, Context context, AsyncTaskHandler handler, boolean isRooted, FireEyeStrategy.CrashHandleCallback fireeyeCallback,
                           RqdCrashListener rqdCallback, String soPath) {
        MODULE_ID = moduleId;
        mContext = Utils.getApplicationContext(context);
        strategyManager = StrategyManager.getIntance();
        asyncTaskHandler = handler;
        this.fireeyeCallback = fireeyeCallback;
        this.rqdCallback = rqdCallback;
        UploadManager um = UploadManager.getInstance();
        DbManager dm = DbManager.getInstance();
        crashHandler = new CrashHandlerHelper(moduleId, mContext, um, dm, strategyManager, fireeyeCallback, rqdCallback);
        ComInfoManager cim = ComInfoManager.getCommonInfo(mContext);
        javaHandler = new JavaCrashHandler(mContext, crashHandler, strategyManager, cim);
        nativeHandler = NativeCrashHandler.getInstance(mContext, cim, crashHandler, strategyManager, handler, isRooted, soPath);
        cim.nativeInterface = nativeHandler;

        anrHandler = AnrHandler.getInstance(mContext, strategyManager, cim, handler, dm, crashHandler, fireeyeCallback);
    }

    /**
     * Only the first call builds the instance. Later calls return that instance and ignore their
     * arguments, including a different moduleId or callback.
     */
    public static synchronized CrashManager init(int moduleId, Context context, boolean isRooted, FireEyeStrategy.CrashHandleCallback fireeyeCallback,
                                                 RqdCrashListener rqdCallback, String soPath) {
        if (instance == null) {
            instance = new CrashManager(moduleId, context, AsyncTaskHandler.getInstance(), isRooted, fireeyeCallback, rqdCallback, soPath);
        }
        return instance;
    }

    /**
     * Changes only the helper's listener. The rqdCallback field on this object keeps its earlier
     * value.
     */
    public synchronized void setRqdHandler(RqdCrashListener rqdCallback) {
        if (crashHandler != null) {
            crashHandler.rqdListener = rqdCallback;
        }
    }

    /**
     * Passes the new strategy to all three handlers, then schedules an upload of stored crashes
     * after CRASH_UPLOAD_INTERVAL_TIME.
     */
    public void onStrategyChanged(StrategyBean last) {
        javaHandler.onStrategyChanged(last);
        nativeHandler.onStrategyChanged(last);
        anrHandler.onStrategyChanged(last);
        uploadCrashs(CRASH_UPLOAD_INTERVAL_TIME);
    }

    /**
     * Looks for local records whose process name equals the current one. If any match, it deletes
     * them and returns true; otherwise it returns false. Both outcomes are cached in
     * isLastCrashed, so later calls never reach the database.
     */
    public boolean isLastProcessCrashed() {
        if (isLastCrashed != null) {
            return isLastCrashed.booleanValue();
        }
        String processName = ComInfoManager.getInstance().processName;
        List<LocalRecordBean> local = DbManager.getInstance().loadLocalRecord(1);
        List<LocalRecordBean> needClearLocal = new ArrayList<LocalRecordBean>();
        if (local != null && local.size() > 0) {
            for (LocalRecordBean record : local) {
                // The current process name is the receiver of equals, so a record with a null
                // process name simply fails to match. Records from other processes are left in
                // place.
                if (processName.equals(record.recordProcess)) {
                    isLastCrashed = true;
                    needClearLocal.add(record);
                }
            }
            if (needClearLocal.size() > 0) {
                DbManager.getInstance().removeLocalRecord(needClearLocal);
                return true;
            }
        }
        isLastCrashed = false;
        return false;
    }

    synchronized public void startAllMonitor() {
        startJavaMonitor();
        startNativeMonitor();
        startAnrMonitor();
    }

    synchronized public void closeAllMonitor() {
        closeJavaMonitor();
        closeNativeMonitor();
        closeAnrMonitor();
    }

    /*
     * 是否处理Java异常
     */
    public void closeJavaMonitor() {
        javaHandler.unregistJavaCrashHandler();
    }

    public void startJavaMonitor() {
        javaHandler.registJavaCrashHandler();
    }

    /*
     * 是否处理Native异常
     */
    public void closeNativeMonitor() {
        // Native and ANR monitoring are switched through a user-opened flag on each handler. Java
        // monitoring instead registers or unregisters its handler.
        nativeHandler.setUserOpened(false);
    }

    public void startNativeMonitor() {
        nativeHandler.setUserOpened(true);
    }

    public void startAnrMonitor() {
        anrHandler.setUserOpend(true);
    }

    public void closeAnrMonitor() {
        anrHandler.setUserOpend(false);
    }

    public void startCatchAnrTrace() {
        nativeHandler.enableCatchAnrTrace();
    }

    synchronized public void testNativeCrash() {
        nativeHandler.testNativeCrash();
    }

    synchronized public void testNativeCrash(boolean isAnr, boolean saveData, boolean otherThread) {
        nativeHandler.testNativeCrash(isAnr, saveData, otherThread);
    }

    synchronized public void testAnrCrash() {
        anrHandler.testAnrCrash();
    }

    synchronized public boolean testDumpSysTrace(String path) {
        return anrHandler.testDumpSysTrace(path);
    }

    public boolean isProcessingAnr() {
        return anrHandler.isProcessingAnr();
    }

    /**
     * Reports a caught throwable on the async handler, not on the caller's thread. The quit
     * argument only appears in the log, and the Java handler always receives false in that slot.
     * When isClearData is true, user key-values are cleared after the report.
     */
    public void postJavaThrowable(final Thread thread, final Throwable ex, final boolean quit, final String message, final byte[] byteDatas,
                                  final boolean isClearData) {
        asyncTaskHandler.postANomalTask(new Runnable() {
            @Override
            public void run() {
                try {
                    ELog.debug("post a throwable %b", quit);
                    javaHandler.uncaughtException(thread, ex, false, message, byteDatas);
                    if (isClearData) {
                        ELog.info("clear user datas");
                        ComInfoManager.getCommonInfo(mContext).clearUserKeyValue();
                    }
                } catch (Throwable e) {
                    if (!ELog.error(e)) {
                        e.printStackTrace();
                    }
                    ELog.error("java catch error: %s", ex.toString());
                }
            }
        });
    }

    public void saveCrash(CrashDetailBean detail) {
        crashHandler.saveCrash(detail);
    }

    /**
     * Schedules a background run that uploads stored crashes while holding the local crash file
     * lock. If another holder has the lock, the run returns at once.
     */
    public void uploadCrashs(long delayTime) {
        Thread uploadThread = new Thread() {
            @Override
            public void run() {
                if (!Utils.tryLockSecurityFile(mContext, LOCAL_CRASH_FILE_LOCK_NAME, LOCAL_CRASH_FILE_LOCK_EXPIRED_TIME)) {
                    ELog.debug("Failed to lock file for uploading local crash.");
                    return;
                }

                List<CrashDetailBean> list = crashHandler.loadCrashDetailList();
                if (list != null && list.size() > 0) {
                    ELog.debug("Size of crash list: %s", list.size());
                    List<CrashDetailBean> sample = list;
                    final int listSize = list.size();
                    // Example: with 25 stored crashes, the list is sorted oldest first and i from
                    // 0 to 19 takes indices 24 down to 5. That gives the twenty newest, in
                    // newest-first order.
                    if (listSize > MAX_UPLOAD_COUNT) {
                        sample = new ArrayList<CrashDetailBean>();
                        Collections.sort(list);
                        for (int i = 0; i < MAX_UPLOAD_COUNT; ++i) {
                            sample.add(list.get(listSize - 1 - i));
                        }
                    }
                    crashHandler.doUploadCrash(sample, 0L, true, false, false);
                }

                // Reached whenever the lock was taken, including when nothing was loaded, so an
                // empty run still releases it.
                Utils.unLockSecurityFile(mContext, LOCAL_CRASH_FILE_LOCK_NAME);
            }
        };
        AsyncTaskHandler.getInstance().postANomalTaskDelay(uploadThread, delayTime);
    }

    /**
     * Builds the upload bytes for every stored crash through the helper, passing true straight
     * through.
     */
    public byte[] getUploadCrashsAndMarkUploaded(Context context) {
        List<CrashDetailBean> list = crashHandler.loadCrashDetailList();
        return crashHandler.getCrashUploadBytes(list, true);
    }

    public int countCrash() {
        List<CrashDetailBean> list = crashHandler.loadCrashDetailList();
        // Returns 0 when the helper's list is null.
        return list == null ? 0 : list.size();
    }

    public NativeExceptionHandler getNativeExceptionHandler() {
        return nativeHandler.getNativeExceptionHandler();
    }

    public void uploadNativeRecordCrash() {
        nativeHandler.checkUploadRecordCrash();
    }

    public void clearUselessNativeRecordFiles() {
        // Runs the cleanup only in the process whose name equals the package name, which on
        // Android is the app's main process.
        if (ComInfoManager.getInstance().processName.equals(AppInfo.getPackageName(mContext)))
            nativeHandler.removeEmptyNativeRecordFiles();
    }

    public AnrHandler getAnrHandler() {
        return anrHandler;
    }

    /**
     * Bits are 0x10 crash, 8 ANR, 4 U3D, 2 JS and 1 Lua, and the default 31 sets all five. For
     * example, a value of 24 (0x10 plus 8) enables only the crash and ANR callbacks.
     */
    public void setCallBackType(int callBackType) {
        this.callBackType = callBackType;
    }

    public int getCallBackType() {
        return callBackType;
    }

    public void setCloseErrorCallback(boolean flag) {
        closeErrorCallback = flag;
    }

    public boolean getCloseErrorCallback() {
        return closeErrorCallback;
    }

    /**
     * Each check tests a single bit against its mask, so any mix of the five kinds can be on at
     * once.
     */
    public boolean shouldCrashCallBack() {
        return (callBackType & 0x10) > 0;
    }

    public boolean shouldAnrCallBack() {
        return (callBackType & 8) > 0;
    }

    public boolean shouldU3dCallBack() {
        return (callBackType & 4) > 0;
    }

    public boolean shouldJsCallBack() {
        return (callBackType & 2) > 0;
    }

    public boolean shouldLuaCallBack() {
        return (callBackType & 1) > 0;
    }

}
