/*
 * Static helpers for the monitoring code: logging and assertions that only act when the debug flag
 * is on, a lookup of a process name by pid, a signature check between this app and another
 * package, and small file copy, write and read routines. The file helpers never throw; they signal
 * failure by printing the stack trace and returning early, returning false, or returning an empty
 * string.
 */
package com.zaltatro.common.app.monitor;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;
import android.util.Log;

import com.zaltatro.framework.hack.pandoraex.MethodReplace;
import com.tencent.qmethod.pandoraex.monitor.InstalledAppListMonitor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import junit.framework.Assert;

public final class MonitorUtils {

    /**
     * Global switch read by log, assertMainThread and assertFail here, and by the leak code before
     * it builds log messages; while false those helpers do nothing.
     */
    public static boolean debug = false;

    public static void log(final String msg) {
        if (debug) {
            Log.d("zlx_monitor", msg);
        }
    }

    @SuppressLint("Assert")
    public static void assertMainThread() {
        // Even in debug mode, the Java assert only throws when assertions are enabled for the
        // runtime, so an off-main-thread call can still pass silently.
        if (debug && Looper.getMainLooper() != Looper.myLooper()) {
            assert false;
        }
    }

    public static void assertFail(String msg) {
        if (debug) {
            // Assert.fail throws an AssertionFailedError, so in debug mode this aborts the caller.
            Assert.fail(msg);
        }
    }

    /**
     * Returns null when the process list is null or empty, or when no entry has the given pid; the
     * first matching entry wins.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = MethodReplace.getRunningAppProcesses(am);
        if (runningProcesses == null || runningProcesses.isEmpty()) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo process : runningProcesses) {
            if (process != null && process.pid == pid) {
                return process.processName;
            }
        }
        return null;
    }


    /**
     * Returns true without comparing anything if this app's own signatures are null or the app is
     * debuggable; otherwise the two signature arrays must be equal element by element and in the
     * same order.
     */
    public static boolean hasMatchingSignature(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            // The target package is looked up before the short-circuit below, so a missing target
            // package gives false even for a debuggable build.
            PackageInfo targetPkgInfo = InstalledAppListMonitor.getPackageInfo(pm, packageName, PackageManager.GET_SIGNATURES);
            Signature[] sourceSignatures = InstalledAppListMonitor.getPackageInfo(pm, context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (sourceSignatures == null || isDebuggable(context)) {
                return true;
            }
            return Arrays.equals(sourceSignatures, targetPkgInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Any exception while reading the application info leaves the result false.
     */
    private static boolean isDebuggable(Context context) {
        boolean debuggable = false;
        try {
            ApplicationInfo appInfo = context.getApplicationInfo();
            debuggable = (0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return debuggable;
    }


    /**
     * Catches Throwable, so even an Error thrown by close is swallowed.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable ignore) {
            }
        }
    }


    /**
     * Returns silently when the source is missing or is a directory. A missing target is created
     * together with its parent directories, and an existing target is truncated by
     * FileOutputStream.
     */
    public static void copyFile(String source, String target) {
        BufferedInputStream inBuff = null;
        BufferedOutputStream outBuff = null;
        try {
            File sourceFile = new File(source);
            File targetFile = new File(target);
            if (!sourceFile.exists()) {
                return;
            }
            if (sourceFile.isDirectory()) {
                return;
            }
            if (sourceFile.isDirectory()) {
                return;
            }
            if (!targetFile.exists()) {
                ensureParentDir(target);
                targetFile.createNewFile();
            }
            inBuff = new BufferedInputStream(new FileInputStream(sourceFile));
            outBuff = new BufferedOutputStream(new FileOutputStream(targetFile));
            // With a 5 KB buffer, a 12 KB file is read in chunks of 5120, 5120 and 2048 bytes.
            byte[] b = new byte[1024 * 5];
            int len;
            while ((len = inBuff.read(b)) != -1) {
                outBuff.write(b, 0, len);
            }
            outBuff.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inBuff != null) {
                    inBuff.close();
                }
                if (outBuff != null) {
                    outBuff.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing if the path itself already exists; mkdirs creates every missing ancestor
     * directory.
     */
    private static void ensureParentDir(String path) {
        File file = new File(path);
        if (file.exists()) {
            return;
        }
        File parentFile = file.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
    }


    /**
     * Deletes any existing file first, then writes the whole array. Returns false on a null
     * argument or any exception. An empty array leaves an empty file.
     */
    public static boolean writeFile(String file, byte[] data) {
        if (file != null && data != null) {
            FileOutputStream out = null;
            try {
                File f = new File(file);
                f.delete();
                out = new FileOutputStream(file);
                out.write(data);
                out.flush();
                out.close();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                // Covers the exception path, where the stream was opened but the close call inside
                // the try was never reached.
                closeQuietly(out);
            }
        } else {
            return false;
        }
    }


    /**
     * Returns "" both for a missing file and for an IOException, so those cases cannot be told
     * apart from an empty file.
     */
    public static String readFile(String file) {
        File f = new File(file);
        if (!f.exists()) {
            return "";
        }
        FileInputStream raf = null;
        ByteArrayOutputStream bos = null;
        try {
            raf = new FileInputStream(f);
            bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int n;
            while ((n = raf.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            // Decodes the bytes with the platform default charset.
            return bos.toString();
        } catch (IOException e) {
            return "";
        } finally {
            closeQuietly(raf);
            closeQuietly(bos);
        }
    }

}
