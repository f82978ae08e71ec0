/*
 * Kills the app's process after a crash whose text matches one of several known low-level failure
 * messages about input channels, surface locks, EGL, cursor windows or window adding. This happens
 * only when the record's package name is com.zaltatro.viper and its happenType is not 1007. The
 * pid comes from CrashUtil.findProcessPid, and a result of zero or less skips the kill.
 */
package com.zaltatro.crash.adapter.handler;

import android.content.Context;

import com.zaltatro.crash.CrashBean;
import com.zaltatro.crash.zip.CrashUtil;

/**
 * 对已知的一些底层异常，记录完crash日志后直接杀进程。
 * 
 */
public class ProcessKillAdapter implements CrashFiller {
    String viperPackageName = "com.zaltatro.viper";

    /**
     * Substring match through crashBean.contains; any one message is enough to count as known.
     */
    private boolean isKnownCrash(CrashBean crashBean) {
            return crashBean.contains("Could not read input channel file descriptors from parcel")
                    || crashBean.contains("Surface was already locked") || crashBean.contains("eglChooseConfig failed EGL_NOT_INITIALIZED")
                    || crashBean.contains("eglGetDisplay failed EGL_BAD_PARAMETER") || crashBean.contains("createWindowSurface failed EGL_BAD_ALLOC")
                    || crashBean.contains("eglMakeCurrent failed EGL_BAD_ALLOC") || crashBean.contains("Cursor window allocation of 2048 kb failed")
                    || crashBean.contains("Adding window failed");
    }

    @Override
    public void fill(CrashBean crashBean, Context context) {
        if (!viperPackageName.equals(crashBean.packageName)) {
            return;
        }
        if (isKnownCrash(crashBean)) {
            // Crashes of happenType 1007 are recorded without killing the process.
            if (1007 == crashBean.happenType) {
                return;
            }
            int pid = CrashUtil.findProcessPid(context);
            if (pid > 0) {
                android.os.Process.killProcess(pid);
            }
        }
    }

}
