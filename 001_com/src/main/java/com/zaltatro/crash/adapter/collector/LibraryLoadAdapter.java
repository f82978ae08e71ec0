/*
 * Lists native library files in the report when the crash text points at a native loading problem.
 * collect first lists every library CrashHandler reports as loaded, when the error is a missing
 * native method. appendLibraryInfo then lists the app's library directory and the system
 * nativeLibraryDir when the log contains a dlopen failure. describeFile describes each file, and
 * the total time spent is logged.
 */
package com.zaltatro.crash.adapter.collector;

import android.content.Context;

import com.zaltatro.common.relinker.NativeLibLoader;
import com.zaltatro.common.utils.FileInfoUtil;
import com.zaltatro.crash.CrashBean;
import com.zaltatro.crash.CrashHandler;
import com.zaltatro.crash.zip.CrashLogger;

import java.io.File;

public class LibraryLoadAdapter implements com.zaltatro.crash.adapter.collector.ThreadInfoAdapter {

    /**
     * Returns FileInfoUtil's info followed by the byte length in brackets, or not_exit when the
     * path is missing; e.g. a 2048-byte file gives its info plus [2048].
     */
    private String describeFile(File libFile) {
        if (libFile.exists()) {
            return "" + FileInfoUtil.getInstance().getInfo(libFile) + " [" + libFile.length() + "] ";
        }
        return "not_exit";
    }

    private void appendLibraryInfo(CrashBean crashBean, Context context) {
        // Runs only when the log contains the dlopen failed text with its opening quote; otherwise
        // nothing from either directory is listed.
        if (crashBean.crashLog.indexOf("dlopen failed: \"") < 0) {
            return;
        }
        File dir = NativeLibLoader.getLibraryDir(context);
        if (dir == null) {
            crashBean.append("applib_null");
        } else {
            if (dir.exists()) {
                File[] files = dir.listFiles();
                // listFiles returns null on an I/O error or for a path that is not a directory; a
                // marker is written then in place of a count.
                if (files == null) {
                    crashBean.append("applib_children_null");
                } else {
                    crashBean.append("applib" + ":" + files.length + "<br />");
                    if (files.length > 0) {
                        for (File soFile : files) {
                            crashBean.append(soFile.getAbsolutePath() + ":" + describeFile(soFile) + "<br />");
                        }
                    }
                }
            } else {
                crashBean.append("applib_non_exist");
            }
        }
        File libDir = new File(context.getApplicationInfo().nativeLibraryDir);
        if (libDir.exists()) {
            File[] files = libDir.listFiles();
            if (files == null) {
                crashBean.append("nativeLibraryDir_children_null");
            } else {
                crashBean.append("nativeLibraryDir" + ":" + files.length + "<br />");
                if (files.length > 0) {
                    for (File soFile : files) {
                        crashBean.append(soFile.getAbsolutePath() + ":" + describeFile(soFile) + "<br />");
                    }
                }
            }
        } else {
            crashBean.append("nativeLibraryDir_non_exist");
        }
    }

    @Override
    public void collect(CrashBean crashBean, Thread crashedThread, Throwable e, Context context) {
        final long start = System.currentTimeMillis();
        // Loaded libraries are listed in either of two cases: a NoSuchMethodError whose log says
        // no native method, or any log containing Native method not found.
        boolean fillSuccess = e instanceof NoSuchMethodError && crashBean.contains("no native method");
        fillSuccess |= crashBean.contains("Native method not found");
        if (fillSuccess) {
            for (String item : CrashHandler.getLoadedLibraries()) {
                String lib = describeFile(new File(item));
                CrashLogger.log("vz-JLoadLibAdapter", item + ":" + lib);
                crashBean.append(item + ":" + lib + "<br />");
            }
        }
        appendLibraryInfo(crashBean, context);
        final long duration = System.currentTimeMillis() - start;
        CrashLogger.log("vz-JLoadLibAdapter", "duration to get msg:" + duration);
    }
}
