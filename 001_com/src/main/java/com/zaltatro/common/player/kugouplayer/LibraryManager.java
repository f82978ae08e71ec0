/*
 * Loads the player's native libraries in a fixed order, then runs PlayController.native_init and
 * caches success in one static flag. Both methods are synchronized on the class and return true
 * straight away once the flag is set. A failed loadLibrary is reported to KtvReporter and
 * CrashHandler once per process. errorMessage keeps the stack trace of the most recent failure.
 */
package com.zaltatro.common.player.kugouplayer;

import android.util.Log;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.relinker.NativeLibName;
import com.zaltatro.common.relinker.NativeLibLoader;
import com.zaltatro.common.utils.x86so.X86SoHelper;
import com.zaltatro.crash.CrashHandler;
import com.zaltatro.ktv.report.KtvReporter;
import com.zaltatro.ktv.android.common.misc.KtvLog;

public class LibraryManager {
	private static boolean mLibraryLoadSuccess = false;
	private static final String TAG = "LibraryManager";
	static String errorMessage;
	private static boolean mHaveSendFailToSrv = false;

	public static final synchronized boolean loadLibrary() {
		if (mLibraryLoadSuccess) {
			return mLibraryLoadSuccess;
		}
		Throwable throwable=null;
		// The libraries load in this sequence. If one throws, the rest are skipped and native_init
		// does not run.
		try {
			NativeLibLoader.loadLibrary(KGCommonApplication.getContext(), NativeLibName.LIB_FDK_AAC);
			NativeLibLoader.loadLibrary(KGCommonApplication.getContext(), NativeLibName.LIB_OPENCORE_AMRNB);
			NativeLibLoader.loadLibrary(KGCommonApplication.getContext(), NativeLibName.LIB_OPENCORE_AMRWB);
			NativeLibLoader.loadLibrary(KGCommonApplication.getContext(), NativeLibName.LIB_RTMP);
			NativeLibLoader.loadLibrary(KGCommonApplication.getContext(), NativeLibName.LIB_FFMPEG);
			NativeLibLoader.loadLibrary(KGCommonApplication.getContext(), NativeLibName.LIB_VIPER4ANDROID);
			NativeLibLoader.loadLibrary(KGCommonApplication.getContext(), NativeLibName.LIB_USB_HW_LIB);
			NativeLibLoader.loadLibrary(KGCommonApplication.getContext(), NativeLibName.LIB_KUGOUPLAYER);
			PlayController.native_init();
			mLibraryLoadSuccess = true;
		} catch (UnsatisfiedLinkError e) {
			throwable=e;
			e.printStackTrace();
			mLibraryLoadSuccess = false;
			errorMessage = Log.getStackTraceString(e);
			KtvLog.debug(TAG,"UnsatisfiedLinkError"+errorMessage);

		} catch (Exception e) {
			throwable=e;
			e.printStackTrace();
			mLibraryLoadSuccess = false;
			errorMessage = Log.getStackTraceString(e);
			KtvLog.debug(TAG,"Exception"+errorMessage);
		}
		// mHaveSendFailToSrv limits the report to the first failure. Later failures still return
		// false but are not reported again.
		if (!mLibraryLoadSuccess && !mHaveSendFailToSrv) {
			KtvReporter.report("loadLibrary x86 is " + X86SoHelper.isX86Decoder() + "errMsg " + errorMessage, true);
			mHaveSendFailToSrv = true;
			CrashHandler.reportThrowable(throwable);
		}
		
		return mLibraryLoadSuccess;
	}
	/**
	 * Runs native_init without loading any library. Success sets the same flag that loadLibrary
	 * checks, so a later loadLibrary returns true without loading. An Exception is swallowed and
	 * returns false.
	 */
	public static final synchronized boolean nativeInit() {
		if (mLibraryLoadSuccess) {
			return mLibraryLoadSuccess;
		}
		try {
			PlayController.native_init();
			mLibraryLoadSuccess = true;
		} catch (Exception e) {

		}
		return mLibraryLoadSuccess;
	}
}
