/*
 * Loads the three native libraries that detection needs, once per process. loadLibraries is
 * synchronized and remembers success, so later calls return true without loading again. A failed
 * attempt stores its stack trace and is reported once, and later calls retry the whole load.
 */
package com.zaltatro.moduleks.service;

import android.content.Context;
import android.util.Log;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.relinker.NativeLibLoader;
import com.zaltatro.common.relinker.SoLibrary;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.x86so.X86SoHelper;
import com.zaltatro.crash.CrashHandler;
import com.zaltatro.ktv.android.common.misc.KtvLog;
import com.zaltatro.ktv.report.KtvReporter;

public class MegLiveLibraryLoader {
    private static boolean loaded = false;
    private static String loadError = null;
    private static boolean errorReported = false;

    public static synchronized boolean loadLibraries() {
        if (loaded) {
            return true;
        }
        Throwable t = null;
        try {
            Context context = KGCommonApplication.getContext();
            // The libraries load in this order. If one throws, those already loaded stay loaded
            // while loaded stays false.
            NativeLibLoader.loadLibrary(context, SoLibrary.LIB_BUCKET2_NEW.getLibName());
            NativeLibLoader.loadLibrary(context, SoLibrary.LIB_MEGVIIINNERUTILS_0_0_2.getLibName());
            NativeLibLoader.loadLibrary(context, SoLibrary.LIB_MEGACTIONFMPJNI.getLibName());
            loaded = true;
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            loaded = false;
            loadError = Log.getStackTraceString(e);
            t = e;
            KtvLog.debug("LibraryManager", "UnsatisfiedLinkError" + loadError);
        } catch (Exception e) {
            DebugLog.logException(e);
            loaded = false;
            loadError = Log.getStackTraceString(e);
            t = e;
            KtvLog.debug("LibraryManager", "Exception" + loadError);
        }
        // errorReported limits reporting to the first failure. Later failures still return false
        // but send no report or throwable.
        if (!loaded && !errorReported) {
            String extra = "loadLibrary x86 is " + X86SoHelper.isX86Decoder() + "errMsg " + loadError;
            KtvReporter.report(extra, true);
            errorReported = true;
            CrashHandler.reportThrowable(t);
        }
        return loaded;
    }

}
