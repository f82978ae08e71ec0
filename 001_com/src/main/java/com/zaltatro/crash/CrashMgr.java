package com.zaltatro.crash;

import android.content.Context;

import java.io.File;
import java.util.LinkedList;

/**
 * The crash module's entry for other code: its folder, the trace marks that go into each crash
 * log, and reporting a caught exception.
 */
public class CrashMgr {
    /** Only the latest marks are kept. */
    private static final int MAX_TRACES = 20;
    private static final LinkedList<String> TRACES = new LinkedList<>();
    private static volatile CrashMgr instance;
    private final Context context;

    private CrashMgr(Context context) {
        this.context = context.getApplicationContext();
    }

    public static CrashMgr getInstance(Context context) {
        if (instance == null) {
            synchronized (CrashMgr.class) {
                if (instance == null) {
                    instance = new CrashMgr(context);
                }
            }
        }
        return instance;
    }

    /** The folder for crash zips, made when missing. */
    public File getCrashDir() {
        File dir = new File(context.getFilesDir(), "crash");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** Marks a step of the crash path; processLog writes the marks into the crash log. */
    public static void putTrace(String trace) {
        synchronized (TRACES) {
            TRACES.add(trace);
            if (TRACES.size() > MAX_TRACES) {
                TRACES.removeFirst();
            }
        }
    }

    /** Appends the marks put so far to the log, in the log's HTML line breaks. */
    public static void processLog(StringBuilder crashLog) {
        synchronized (TRACES) {
            if (!TRACES.isEmpty()) {
                crashLog.append("<br />trace: ").append(android.text.TextUtils.join(", ", TRACES)).append("<br />");
            }
        }
    }

    /** Stores the report and has the crash service send it, so it is safe on the main thread. */
    public String reportException(Throwable throwable, String notes) {
        return CrashHandler.getInstance(context).reportException(throwable, notes, true);
    }
}
