/*
 * Holds the per-process state that KGCommonApplication reaches through getAppImpl: a static
 * permission flag, the preference and callback objects, a lazily built toast dispatcher and an
 * init state guarded by initLock. Construction sets the permission flag. attach wires debug hooks,
 * kills a leftover background process and may start monitoring. onAppCreate then runs core,
 * storage, skin and system-hack setup once dex loading has finished. Most steps branch on the
 * process type from KGCommonApplication, so foreground, support and game plugin processes each get
 * a different subset.
 */
package com.zaltatro.common.app;

import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.android.app.boot.a.BootContent;
import com.zaltatro.common.PMonitorManager;
import com.zaltatro.common.app.a.ToastDispatcher;
import com.zaltatro.common.app.debug.DebugCallback;
import com.zaltatro.common.app.debug.a.DebugCallbackImpl;
import com.zaltatro.common.app.monitor.KGMonitorConfig;
import com.zaltatro.common.app.monitor.MonitorManager;
import com.zaltatro.common.callback.CallbackHolder;
import com.zaltatro.common.callback.ICallback;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.constant.SDcardManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.datacollect.event.DataEvent;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.backprocess.BackPidManager;
import com.zaltatro.common.network.KGHttpVariables;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.preferences.provider.IPreferenceProvider;
import com.zaltatro.common.preferences.provider.PreferenceRegistry;
import com.zaltatro.common.push.sdk.KugouPushManager;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.skin.SkinUtils;
import com.zaltatro.common.skinpro.engine2.SkinColorCache;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.hack.SystemHackerManager;
import com.zaltatro.framework.musichunter.MusicHunter;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.log.AppLog;
import com.zaltatro.framework.service.util.log.DownloaderLog;

import retrofit2.Retrofit;

public class CommonAppImpl {
	private KGCommonApplication application;
	private IPreferenceProvider preferences;
	private ICallback callback;

	/**
	 * Static so KGCommonApplication can read and set it through the package-private accessors
	 * below.
	 */
	private static boolean permissionGranted;

	private DebugCallback debugHelper;

	/**
	 * initPermission reads KGCommonApplication.getContext, so attachBaseContext must already have
	 * stored the application context.
	 */
	CommonAppImpl() {
		initPermission();
		PMonitorManager.getInstance().init(KGCommonApplication.getAttachApplication());
	}

	private void initPermission() {
		try {
			// Loads the class without initializing it, only to test that it is present; if it is
			// absent the flag stays false and the log setup below is skipped.
			Class.forName("com.zaltatro.common.permission.KGPermission", false, KGCommonApplication.getContext().getClassLoader());
		} catch (ClassNotFoundException e) {
			permissionGranted = false;
			return;
		}

		if (KGCommonApplication.isForeProcess()) {
			// Only the foreground process asks for the basic permission and opens the player and
			// downloader logs; every other process counts as granted.
			permissionGranted = PermissionHandler.hasBasicPermission(KGCommonApplication.getContext());
			AppLog.init(KGCommonApplication.getContext(), "playerLog_fore_");
            DownloaderLog.init(KGCommonApplication.getContext(), "DownloaderLog_fore_");
		} else {
			permissionGranted = true;
		}
		Log.d("zlx_permission", "fore: " + KGCommonApplication.isForeProcess() + " permission: " + permissionGranted);

	}
	static boolean isPermissionGranted() {
		return permissionGranted;
	}

	static boolean hasBasicPermissionFlag() {
		return permissionGranted;
	}

	static void setPermissionGranted(boolean permission) {
		permissionGranted = permission;
	}


	/**
	 * Called once from getAppImpl right after construction; debug helper failures are swallowed so
	 * attach still completes.
	 */
	void attach(KGCommonApplication application) {
		this.application = application;
		if (DebugLog.isDebugMode()) {
			try {
				debugHelper = new DebugCallbackImpl();
				debugHelper.onInit(this.application.getApplication());
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		if (KGCommonApplication.isForeProcess()) {
			BootContent.getInstance().scheduleClassPreload();
		}
		try {
			killStaleBackProcess();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		try{
			// Monitoring runs only in the foreground and support processes on API 16 through 25;
			// catching NoClassDefFoundError keeps a missing monitor class from aborting attach.
			if ((KGCommonApplication.isForeProcess() || KGCommonApplication.isSupportProcess())
					&& Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT < 26) {
				MonitorManager.getInstance().init(new KGMonitorConfig());
				if (DebugLog.enabled) {
					MonitorManager.getInstance().start();
				}
			}
		} catch (Exception e) {
			Log.d("zlx_monitor", "err: ");
		} catch (NoClassDefFoundError e) {
			// ignore
		}
	  }
	void watchReference(Object object) {
		if (DebugLog.isDebugMode()) {
			if (debugHelper != null) {
				debugHelper.onEvent(object);
			}
		}
	}

	/**
	 * Reads the pid last stored through BackPidManager; any value above zero, for example 4321, is
	 * killed so a background process left from a previous run does not run beside the new
	 * foreground one.
	 */
	private void killStaleBackProcess() {
		if (KGCommonApplication.isForeProcess()) {
		    int backPid = BackPidManager.getBackPid(application.getApplication());
		    Log.e("Exit001", "backPid = " + backPid + " when start App");
		    if (backPid > 0) {
		        Log.e("Exit001", "kill the last time backprocess");
		        android.os.Process.killProcess(backPid);
		    }
		}
	}

	/**
	 * Entered from KGCommonApplication.initAfterAgree; everything past the dex check needs the
	 * loaded dex files, and skin setup comes after core components and the storage manager.
	 */
	public void onAppCreate() {
		DebugLog.init();
		if (DebugLog.enabled) {
			DebugLog.print("fortest::exit", "KGCommonApplication.onCreate begin");
		}
		if (DebugLog.isDebugMode()) {
			if (debugHelper != null) {
				debugHelper.onApplicationCreate(application.getApplication());
			}
		}
		if (!KGCommonApplication.isLoadDexFile) {
			return ;
		}

		initCoreComponents();
		if (!isCoreInitialized()) {
			ensureInitialized();
		}
		SDcardManager.getInstance().init();
		initSkin();

		SystemHackerManager.startHack(application.getApplication());
		
		long elapsed = SystemClock.elapsedRealtime();
		DebugLog.print("exit", "KGCommonApplication.onCreate时长:"+ (elapsed - KGCommonApplication.mStartTime));
	}

	/**
	 * Every process gets the skin utility context; only the foreground process initializes
	 * SkinManager, while support and game plugin processes get just the color cache.
	 */
	private void initSkin() {
		SkinUtils.setContext(application.getApplication());
		if (KGCommonApplication.isForeProcess()) {
			SkinColorCache.getInstance().setContext(application.getApplication());
			SkinManager.getInstance().setContext(application.getApplication());
			SkinManager.getInstance().initialize();
		} else if (KGCommonApplication.isSupportProcess()) {
			SkinColorCache.getInstance().setContext(application.getApplication());
		} else if (KGCommonApplication.isGamePluginProcess()) {
			SkinColorCache.getInstance().setContext(application.getApplication());
		}
	}

	/**
	 * Zero means core components are not set up; initCoreComponents sets 1 and onExit puts 0 back
	 * under initLock.
	 */
	private Integer initState = 0;
	private final Object initLock = new Object();
	private ToastDispatcher msgShower;

	private boolean isCoreInitialized() {
		return initState != 0;
	}

	private void ensureInitialized() {
		synchronized (initLock) {
			initState = 1;
			initCoreComponents();
		}
	}

	/**
	 * In the support process the configured float is made positive and capped at 100 before the
	 * percent check, so -250 becomes 100 and -30 becomes 30; that process also saves its own pid.
	 */
	void initCoreComponents() {
		preferences = new PreferenceRegistry.DefaultProvider();
		callback = new CallbackHolder.ReflectCallback();
		if (KGCommonApplication.isSupportProcess()) {
			boolean radioRealTime = DisplayUtils.isHitPercent(Math.min(Math
					.abs(ConfigManager2.getInstance().getFloat(
							ListenConfigKeys.listenSampleparamRealtime)),
					100.0f));
			UserVipHelper.setSampleRealtime(radioRealTime);
			CommonSettingPrefs.getInstance().setBackProcessPid(android.os.Process.myPid());
		}
		initState = 1;
	}

	IPreferenceProvider getPreference() {
		return preferences;
	}

	ICallback getCallback() {
		return callback;
	}

	/**
	 * Synchronized so concurrent callers share one dispatcher, created on first use.
	 */
	private synchronized ToastDispatcher getMsgShower() {
		if (msgShower == null) {
			msgShower = new ToastDispatcher(application.getApplication());
		}
		return msgShower;
	}

	/**
	 * The three plain variants all call showMessage; only the no-repeat variant uses
	 * showMessageReplacing.
	 */
	void showMsg(String msg, int duration) {
		getMsgShower().showMessage(msg);
	}

	void showMsgShort(String msg) {
		getMsgShower().showMessage(msg);
	}

	void showLongMsg(String msg) {
		getMsgShower().showMessage(msg);
	}

	void showNoRepeatLongMsg(String msg) {
		getMsgShower().showMessageReplacing(msg);
	}

	/**
	 * Resets the init state under the same lock saveWhenExit takes; the monitor unbind tolerates a
	 * missing class.
	 */
	void onExit() {
		synchronized (initLock) {
			initState = 0;
		}
		try {
			MonitorManager.getInstance().unbindMonitorService();
		} catch (NoClassDefFoundError e) {
			//ignore
		}
	}

	void saveWhenExit() {
		synchronized (initLock) {
			if (KGCommonApplication.isSupportProcess()) {
				BackgroundServiceUtil.flushCache();
			}
		}
	}

	void exit() {
		if (DebugLog.enabled) {
			DebugLog.log("Exit001", "调用KGCommonApplication.exit(), is fore = " + KGCommonApplication.isForeProcess());
		}
		CommonSettingPrefs.getInstance().setExitApp(true);
		performExit(Integer.valueOf(0));
	}

	/**
	 * Only a value of 1 records the background process as running; exit passes 0, so false is
	 * recorded. The exit event is reported from the foreground process only.
	 */
	void performExit(Integer backPlay) {
		boolean backRun = (backPlay.intValue() == 1);
		BackPidManager.setBackProcessState(application.getApplication(), backRun);
		if (KGCommonApplication.isForeProcess()) {
			Log.d("siganid", "KGCommonApplication.isForeProcess():" + KGCommonApplication.isForeProcess());
			DataCollector.asFore().reportEvent(DataEvent.EventType.AppExit);
		}
	}

	public void initPushSdk() {
		if (KGCommonApplication.isForeProcess()) {
			KugouPushManager.init();
		}
	}

	/**
	 * Returns false without calling preInit when the app id is zero or negative or the key is null
	 * or empty; the SDK config denies device id access.
	 */
	public boolean preInitMusicHunter() {
		long hunterAppId = DisplayUtils.getMusicHunterAppId();
		String hunterAppKey = DisplayUtils.getMusicHunterAppKey();
		if (hunterAppId <= 0 || TextUtils.isEmpty(hunterAppKey)) {
			return false;
		}

		MusicHunter.preInit(KGCommonApplication.getContext(), String.valueOf(hunterAppId), hunterAppKey, new MusicHunter.Config() {
			@Override
			public boolean canAccessDeviceId() {
				return false;
			}
		});
		return true;
	}
}
