/*
 * Acts as the Tinker application delegate and the static entry point the rest of the app calls.
 * attachBaseContext records timing and the context, maps the process name to a process type and
 * installs multidex. It then starts crash handling and a message guard on the main handler for
 * selected processes. onCreate returns early for unlisted process names or a failed dex load, then
 * runs permission-dependent setup and, through initAfterAgree, the CommonAppImpl setup. Each
 * static helper goes through getAppImpl, which yields null until dex loading has finished, so
 * before that they do nothing.
 */
package com.zaltatro.common.app;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import androidx.multidex.MultiDex;
import android.util.Log;

import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.android.support.dexfail.DexFailManager;
import com.zaltatro.common.callback.ICallback;
import com.zaltatro.common.diagnostic.CrashReport2;
import com.zaltatro.common.diagnostic.StorageUtils;
import com.zaltatro.common.diagnostic.crash.CrashSdkInit;
import com.zaltatro.common.network.KGHttpVariables;
import com.zaltatro.common.preferences.provider.IPreferenceProvider;
import com.zaltatro.common.privacy.PrivacyPolicyManager;
import com.zaltatro.common.utils.ProcessUtils;
import com.zaltatro.crash.CrashStaticsInit;
import com.zaltatro.framework.hack.SystemHackerManager;
import com.tencent.tinker.lib.library.TinkerLoadLibrary;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.tencent.tinker.loader.app.ApplicationLike;

import java.lang.reflect.Field;

import retrofit2.Retrofit;

public class KGCommonApplication extends ApplicationLike {
	/**
	 * Set by either constructor; getAppImpl and setHasBasicPermission use it as the attached
	 * instance.
	 */
	private static KGCommonApplication commonApplication;
	public static final boolean isBuildedByAS = true;
	public static final String TG = "vz-KGCommonApplication";
	public static long mStartTime;
	public static long mAllDexLoadFinishTime;
	private static final Object MUSIC_HUNTER_INIT_LOCK = new Object();
	private static volatile boolean sMusicHunterSdkInited;

	public static long systemSize;
	protected static Application mContext;
	public static boolean isLoadDexFile = false;
	public static boolean isExiting = false;
	private static Thread mMainThread;
	public static volatile CrashReport2 mDexLoadResult;
	public static int gitVersion = 0;

	private static final int BACK_SUPPORT_PROCESS = 0;

	private static final int FORE_PROCESS = 1;

	private static final int GAME_PLUGIN_PROCESS = 2;
	private static final int GAME_SSO_PROCESS = 3;
	private static final int MESSAGE_PROCESS = 4;
	private static final int PATCH_PROCESS = 5;
	//zego 子进程
	private static final int ZEGO_PROCESS = 6;

	private static final int UMENG_MESSAGE_PUSH_PROCESS = 7;
	private static final int KG_APPWIDGET_PROCESS = 8;

	/**
	 * Kept above the limit of 100 so the crash statistics process fails the process range check
	 * and skips the general setup in onCreate.
	 */
	private static final int CRASH_STATICS_PROCESS = 101;

	private static final int MAX_KUGOU_PROCESS_TYPE = 100;

	/**
	 * Stays -1 until initProcessType runs, and also for any unlisted process name, so every
	 * is-process check is false for it.
	 */
	private static int processType = -1;

	protected static BootTimeMonitor sTimeMonitor = new BootTimeMonitor(100);
    public static String processName;

	private final String FORE_PROCESS_NAME = "com.zaltatro.viper";
	private final String SUPPORT_PROCESS_NAME = "com.zaltatro.viper.support";
	private final String GAME_PLUGIN_PROCESS_NAME = "com.zaltatro.android.h5plug";
	private final String GAME_SSO_PROCESS_NAME = "com.zaltatro.android:share";
	private final String MESSAGE_PROCESS_NAME = "com.zaltatro.viper.message";
	private final String PATCH_PROCESS_NAME = "com.zaltatro.android:patch";
	private final String CRASH_STATICS_PROCESS_NAME = "com.zaltatro.viper.crash";
	private final String ZEGO_PROCESS_NAME = "com.zaltatro.android.zego";
	private final String UMENG_MESSAGE_PUSH_PROCESS_NAME = "com.zaltatro.viper:channel";
	private final String KG_APPWIDGET_PROCESS_NAME = "com.zaltatro.viper:widgetProvider";

	@Override
	protected void attachBaseContext(Context base) {
		// Tinker is installed only on API 21 and above, and any exception from it is ignored so
		// startup continues.
		if (Build.VERSION.SDK_INT >= 21) {
			try {

				TinkerInstaller.install(this);
				Tinker tinker = Tinker.with(getApplication());
				TinkerLoadLibrary.installNavitveLibraryABI(getApplication(),
						"armeabi");
			} catch (Exception e) {
			}
		}
		mStartTime = SystemClock.elapsedRealtime();
        Log.i(TG, "attachBaseContext mStartTime:"+mStartTime);
		mContext = getApplication();
		mMainThread = Thread.currentThread();
		systemSize = StorageUtils.getAvailableSystemSizeKb();
		initProcessType();
		Log.e("MultiDex", "start load all Dex");
		sTimeMonitor.mark("loadAllDexes() start");
		try {
			// An exception here is only printed, leaving isLoadDexFile false, so onCreate takes
			// the dex failure path.
			loadAllDexes();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mAllDexLoadFinishTime = System.currentTimeMillis();
		sTimeMonitor.mark("loadAllDexes() end");
		Log.e("MultiDex",
				"end load all Dex cost time " + (SystemClock.elapsedRealtime() - mStartTime));
		
		// 仅酷狗自身进程初始化
		if (isKugouProcess()) {
			CrashSdkInit.init(getApplication());
		}

		if (isCrashStaticsProcess()) {
			Log.e("vz-KGUncaughtHandler", "-------------- 崩溃统计进程启动attachBaseContext --------------");
			CrashStaticsInit.init(mContext);
		}

		//后台对外服务、主进程、appwidget进程捕获远端对象异常
		if (isSupportProcess() || isForeProcess() || isAPPWidgetProcess()) {
			catchRemoteServiceException(base);
		}

	}

	/**
	 * Double-checked locking on the volatile field builds one CommonAppImpl per process and
	 * attaches it before publishing it, so other threads never see an unattached instance; returns
	 * null while dex files are not loaded.
	 */
	public static CommonAppImpl getAppImpl() {
		isKugouProcess();
		if (!isDexLoaded()) {
			return null;
		}
		if (mCommonAppImpl == null) {
			synchronized (KGCommonApplication.class) {
				if (mCommonAppImpl == null) {
					CommonAppImpl impl = new CommonAppImpl();
					impl.attach(commonApplication);
					mCommonAppImpl = impl;
				}
			}
		}
		return mCommonAppImpl;
	}

	/**
	 * Exact name match; for example the foreground name gives 1, the crash name gives 101, and any
	 * other name gives -1.
	 */
	private void initProcessType() {
		processName = ProcessUtils.getCurrentProcessName(getApplication());
		if ("com.zaltatro.viper".equals(processName)) {
			processType = FORE_PROCESS;
		} else if ("com.zaltatro.viper.support".equals(processName)) {
			processType = BACK_SUPPORT_PROCESS;
		} else if ("com.zaltatro.android.h5plug".equals(processName)) {
			processType = GAME_PLUGIN_PROCESS;
		} else if ("com.zaltatro.android:share".equals(processName)) {
			processType = GAME_SSO_PROCESS;
		} else if ("com.zaltatro.viper.message".equals(processName)) {
			processType = MESSAGE_PROCESS;
		} else if ("com.zaltatro.android:patch".equals(processName)) {
			processType = PATCH_PROCESS;
		} else if ("com.zaltatro.viper.crash".equals(processName)) {  //崩溃统计主进程
			processType = CRASH_STATICS_PROCESS;
		} else if ("com.zaltatro.android.zego".equals(processName)) {  //zego 子进程
			processType = ZEGO_PROCESS;
		} else if ("com.zaltatro.viper:channel".equals(processName)) {  //友盟消息推送
			processType = UMENG_MESSAGE_PUSH_PROCESS;
		} else if("com.zaltatro.viper:widgetProvider".equals(processName)){
            processType = KG_APPWIDGET_PROCESS;
        } else {
			processType = -1;
		}
		Log.i("KGCommonApplication", "initProcessType " + processName + ", " + processType);
	}

	/**
	 * 在启动的Application.attachBaseContext中调用。
	 */
	private void loadAllDexes() {
		// The flags are set only after MultiDex.install returns, so a throw from it leaves
		// isLoadDexFile false.
		MultiDex.install(getApplication());
		mDexLoadResult = new CrashReport2();
		mDexLoadResult.copyFinished = true;
		isLoadDexFile = true;
	}
	public static boolean isDexLoaded() {
		return isLoadDexFile;
	}

	public static void watchRef(Object object) {
		CommonAppImpl appImpl = getAppImpl();
		if (appImpl != null) {
			appImpl.watchReference(object);
		}
	}

	private static volatile CommonAppImpl mCommonAppImpl;

	public KGCommonApplication() {
		commonApplication = this;
	}

	@SuppressLint("NewApi")
	public KGCommonApplication(Application application, int tinkerFlags,
			boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime,
			long applicationStartMillisTime, Intent tinkerResultIntent) {
		super(application, tinkerFlags, tinkerLoadVerifyFlag,
				applicationStartElapsedTime, applicationStartMillisTime,
				tinkerResultIntent);
		commonApplication = this;
	}

	public Intent tinkerResultIntent;

	@Override
	public void onCreate() {
		int sdkVersion = Build.VERSION.SDK_INT;
		super.onCreate();
		if (!isKugouProcess()) {
			return;
		}
		if (!isDexLoaded()) {
			if (Build.VERSION.SDK_INT < 21)
				return;
			DexFailManager.getInstance(getApplication()).install(mDexLoadResult);
			return;
		}

		// Push and music recognition setup waits for the permission flag; setHasBasicPermission
		// runs it later when the flag changes.
		if (CommonAppImpl.isPermissionGranted()) {
			initOnPermissionGranted();
		} else {
			Log.d("zlx_permission", "initOnPermissionGranted: noBasicPermission >>>" + isForeProcess());
		}

		SystemHackerManager.startHack(getApplication());
		FragmentLauncher.register(getApplication());
		initAfterAgree();
	}


	/**
	 * In the foreground process, when the privacy manager reports isNewInstallPrevAgree,
	 * CommonAppImpl setup is skipped here; otherwise onAppCreate runs if the impl exists.
	 */
	public static void initAfterAgree(){
		if(KGCommonApplication.isForeProcess() && PrivacyPolicyManager.getInstance().isNewInstallPrevAgree()){
			return;
		}
		CommonAppImpl appImpl = getAppImpl();
		if (appImpl != null) {
			appImpl.onAppCreate();
		}
	}

	public static Context getContext() {
		return mContext;
	}

	public static Application getAttachApplication() {
		return mContext;
	}

	public static Thread getMainThread() {
		return mMainThread;
	}

	/**
	 * True only for types 0 through 99: the foreground type 1 passes, while -1 and the crash type
	 * 101 do not. Each call also writes a log line.
	 */
	public static boolean isKugouProcess() {
		Log.i("exit","processType: "+processType+" MAX_KUGOU_PROCESS_TYPE : "+MAX_KUGOU_PROCESS_TYPE);
		return processType >= 0 && processType < MAX_KUGOU_PROCESS_TYPE;
	}

	public static boolean isSupportProcess() {
		return processType == BACK_SUPPORT_PROCESS;
	}

	public static boolean isForeProcess() {
		return processType == FORE_PROCESS;
	}

	//崩溃统计进程
	public static boolean isCrashStaticsProcess() {
		return processType == CRASH_STATICS_PROCESS;
	}

	public static boolean isGamePluginProcess() {
		return processType == GAME_PLUGIN_PROCESS;
	}

	public static boolean isGameSSOProcess() {
		return processType == GAME_SSO_PROCESS;
	}

	public static boolean isMsgProcess() {
		return processType == MESSAGE_PROCESS;
	}


	/**
	 * Returns null when dex files are not loaded, so callers must handle a missing provider or
	 * callback.
	 */
	public static IPreferenceProvider getPreference() {
		CommonAppImpl appImpl = getAppImpl();
		if (appImpl != null) {
			return appImpl.getPreference();
		}
		return null;
	}

	public static ICallback getCallback() {
		CommonAppImpl appImpl = getAppImpl();
		if (appImpl != null) {
			return appImpl.getCallback();
		}
		return null;
	}

	public static String getAppPackageName() {
		return mContext.getPackageName();
	}

	public static final String INTENT_ACTION_STOP_SERVICES = "intent_action_stop_services";

	public static void showMsg(String msg, int duration) {
		CommonAppImpl appImpl = getAppImpl();
		if (appImpl != null) {
			appImpl.showMsg(msg, duration);
		}
	}

	public static void showMsg(String msg) {
		CommonAppImpl appImpl = getAppImpl();
		if (appImpl != null) {
			appImpl.showMsgShort(msg);
		}
	}

	public static void showLongMsg(String msg) {
		CommonAppImpl appImpl = getAppImpl();
		if (appImpl != null) {
			appImpl.showLongMsg(msg);
		}
	}

	public static void showNoRepeatLongMsg(String msg) {
		CommonAppImpl appImpl = getAppImpl();
		if (appImpl != null) {
			appImpl.showNoRepeatLongMsg(msg);
		}
	}

	public static void onExit() {
		CommonAppImpl appImpl = getAppImpl();
		if (appImpl != null) {
			appImpl.onExit();
		}
	}

	public static void saveWhenExit() {
		CommonAppImpl appImpl = getAppImpl();
		if (appImpl != null) {
			appImpl.saveWhenExit();
		}
	}

	public static void exit() {
		CommonAppImpl appImpl = getAppImpl();
		if (appImpl != null) {
			appImpl.exit();
		}
	}

	public static void performExit(Integer backPlay) {
		CommonAppImpl appImpl = getAppImpl();
		if (appImpl != null) {
			appImpl.performExit(backPlay);
		}
	}
	static boolean isRestore = false;
	public static void setIsRestore(boolean isRestore) {
		KGCommonApplication.isRestore = isRestore;
	}
	public static boolean isRestore(){
		return KGCommonApplication.isRestore;
	}

	/**
	 * 后台、前台、widget进程捕获远端服务出错初始化
	 * @param base
	 */
	private void catchRemoteServiceException(Context base) {
		// Walks down the ContextWrapper chain to the innermost base context, then reads its
		// package info, the activity thread and that thread's handler by reflection.
		try {
			Context ctx = base;
			while (ctx instanceof ContextWrapper) {
				Context context = ((ContextWrapper) ctx).getBaseContext();
				if (context == null) {
					break;
				}
				ctx = context;
			}
			Field mPackageInfoFld = ctx.getClass().getDeclaredField("mPackageInfo");
			mPackageInfoFld.setAccessible(true);
			Object mPackageInfo = mPackageInfoFld.get(ctx);
			Field mActivityThreadFld = mPackageInfo.getClass().getDeclaredField("mActivityThread");
			mActivityThreadFld.setAccessible(true);
			Object mActivityThread = mActivityThreadFld.get(mPackageInfo);
			Field mHFld = mActivityThread.getClass().getDeclaredField("mH");
			mHFld.setAccessible(true);
			Object mH = mHFld.get(mActivityThread);
			// mCallback is declared on the Handler superclass of the handler object, hence
			// getSuperclass.
			Field mCallbackFld = mH.getClass().getSuperclass().getDeclaredField("mCallback");
			mCallbackFld.setAccessible(true);
			final Handler.Callback originalCallback = (Handler.Callback) mCallbackFld.get(mH);
			Handler.Callback mCallback = new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					// Messages whose what equals 134 are consumed and never reach the handler; any
					// other message goes to the previous callback, or returns false when none was
					// set so the handler processes it as usual.
					if (msg.what == 134)
						return true;
					return originalCallback != null && originalCallback.handleMessage(msg);
				}
			};
			mCallbackFld.set(mH, mCallback);
		} catch (Exception e) {
			Log.e("vz-KGCommonApplication", "Catch RemoteServiceException failed: " + e);
		}
	}

	/**
	 * Both branches read the same static flag held by CommonAppImpl.
	 */
	public static boolean hasBasicPermission() {
		if (!isForeProcess()) {
			return CommonAppImpl.hasBasicPermissionFlag();
		}
		return CommonAppImpl.isPermissionGranted();
	}

	/**
	 * Stores the flag, then reruns permission-dependent setup on the attached instance, which must
	 * exist by then.
	 */
	public static void setHasBasicPermission(boolean permission) {
		CommonAppImpl.setPermissionGranted(permission);
		commonApplication.onPermissionGranted();
	}

	public static String getProcessName() {
		return KGCommonApplication.processName;
	}
	/**
	 * Double-checked with a volatile flag that is set only when preInitMusicHunter returns true,
	 * so a call that finds no app id or key leaves it false and a later call tries again.
	 */
	public static void initMusicHunterSdk() {
		if (sMusicHunterSdkInited) {
			return;
		}
		synchronized (MUSIC_HUNTER_INIT_LOCK) {
			if (sMusicHunterSdkInited) {
				return;
			}
			CommonAppImpl impl = getAppImpl();
			if (impl != null && impl.preInitMusicHunter()) {
				sMusicHunterSdkInited = true;
			}
		}
	}

	protected void onPermissionGranted() {
		initOnPermissionGranted();
	}

	/**
	 * Does nothing while getAppImpl returns null; push setup is further limited to the foreground
	 * process inside CommonAppImpl.
	 */
	private void initOnPermissionGranted() {
		CommonAppImpl appImpl = getAppImpl();
		if (appImpl != null) {
			Log.d("zlx_permission", "initOnPermissionGranted: initPushSdk >>>" + isForeProcess());
			appImpl.initPushSdk();
			initMusicHunterSdk();
		}
	}

	public static boolean isAPPWidgetProcess() {
		return processType == KG_APPWIDGET_PROCESS;
	}
}
