/*
 * Runs application startup for whichever process the app is in. init() points native player events
 * at the crash handler, then kills the support process or continues into initProcess depending on
 * permission and privacy consent, and finally initializes the UI library. initProcess does the
 * shared work (foreground tracking, patch handling, crash reporter) and branches: the foreground
 * process checks for an upgrade and adjusts player style, while the support process registers
 * callbacks, loads config, resolves install or upgrade state and binds services. setApp must be
 * called before init, because the later steps read the application from the app field.
 */
package com.zaltatro.android.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Process;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.appwidget.AppWidgetController;
import com.zaltatro.android.appwidget.StatusBarNotifier;
import com.zaltatro.android.msgcenter.request.MsgCenterRequest;
import com.zaltatro.android.preload.Preloader;
import com.zaltatro.android.setting.SettingsManager;
import com.zaltatro.android.support.multidex.PatchInfo;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.business.unicom.UnicomSettings;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.MiniConfigManager;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.entity.CrashRecord;
import com.zaltatro.common.entity.ErrorInfo;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.environment.VariableStore;
import com.zaltatro.common.msgcenter.MsgServiceRegistry;
import com.zaltatro.common.msgcenter.store.MsgDao;
import com.zaltatro.common.network.NetworkStatus;
import com.zaltatro.common.player.decoder.PlayerDeviceChecker;
import com.zaltatro.common.player.kugouplayer.JniGlobal;
import com.zaltatro.common.player.kugouplayer.LibraryManager;
import com.zaltatro.common.preferences.PreferenceHelper;
import com.zaltatro.common.privacy.PrivacyUtil;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.useraccount.UserAccountPreloader;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.crash.CrashHandler;
import com.zaltatro.crash.fireeye.FireEyeCrashListener;
import com.zaltatro.crash.fireeye.FireEyeHelper;
import com.zaltatro.framework.database.DatabaseInitializer;
import com.zaltatro.framework.service.channel.MiniLyricController;
import com.zaltatro.framework.service.channel.NotificationController;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.preferences.PlayModeSetting;
import com.zaltatro.framework.setting.preferences.PlayQueueSetting;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.uilib.UiLibManager;
import com.tencent.tinker.lib.tinker.TinkerInstaller;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppInitializer {

	/**
	 * Set through setApp; read by initProcess, initBackgroundServices, onForegroundInit and
	 * bindServices, so it must be set before any of them run.
	 */
	private KGApplication app;

	AppInitializer() {}

	void setApp(KGApplication app) {
		this.app = app;
	}

	void init() {
		// Registered before any other step, so native events raised during the rest of startup
		// already reach the crash handler.
		JniGlobal.setEventListen(CrashHandler.getInstance(KGCommonApplication.getContext()));

		if (KGCommonApplication.hasBasicPermission()) {
			// With basic permission, only a support process whose user has accepted privacy is
			// killed; the foreground process, and a support process before consent, go on to
			// initProcess.
			if (KGApplication.isSupportProcess() && PrivacyUtil.isAgreed()) {
				Process.killProcess(Process.myPid());
			} else {
				initProcess();
			}
		} else {
			// the support process cannot run without the basic permissions
			if (KGApplication.isSupportProcess()) {
				Process.killProcess(Process.myPid());
			}
		}
		// Reached by every process that was not killed above, with or without basic permission.
		UiLibManager.getInstance().getInitializer().init(KGApplication.getContext());
	}

	void initProcess() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// The tracker is told whether this is the foreground process; it is only registered on
			// API 14 and above.
			AppForegroundTracker.register(this.app.getApplication(), KGApplication.isForeProcess());
		}

		// Returns at once when the application holds no patch result intent.
		handleTinkerResult(this.app.getTinkerResultIntent());

		if (UserVipHelper.isFlag17()) {
			UserVipHelper.setFlag17(false);
		}

		// Processes that are neither foreground nor support only get the tracker, patch handling
		// and crash reporter.
		if (KGApplication.isForeProcess()) {
			initForegroundProcess();
		} else if (KGApplication.isSupportProcess()) {
			initBackgroundServices();
		}

		// Runs after the branch-specific work, for every process that reaches initProcess.
		initCrashReporter();
	}

	private void initCrashReporter() {
		FireEyeHelper.getInstance().init(KGCommonApplication.getContext(), new FireEyeCrashListener());
	}

	private void initForegroundProcess() {
		// checkVersionUpdate returns the result of consuming the upgrade flag; only a true result
		// marks the upgrade as checked.
		if (checkVersionUpdate()) {
			PreferenceHelper.markUpgradeChecked(true);
		}
		initSettings();
	}

	private void initSettings() {
		SettingPreferences.getInstance().setUseNewStorage(true);
		// A stored STYLE_TWO is replaced by the default style; any other style is kept.
		if (SettingPreferences.getInstance().getPlayerStyle() == SettingPreferences.STYLE_TWO) {
			SettingPreferences.getInstance().setPlayerStyle(SettingPreferences.DEFAULT_STYLE);
		}
	}

	public static void warmUp() {
		Preloader.preload();
	}

	private void initBackgroundServices() {
		MsgServiceRegistry.getInstance().register(new MsgCenterRequest().setType(1));

		CommonSettingPrefs.getInstance().setCloseTrafficProtedByWidget(false);
		// The no-argument Handler binds to the calling thread's Looper, so this must run on a
		// thread that has one, such as the main thread during application startup.
		MiniLyricController.setListener(new AppWidgetController(this.app.getApplication(), new Handler()));
		NotificationController.setProvider(new StatusBarNotifier(this.app.getApplication()));
		// Stores the current time under key 10073; onForegroundInit stores its own timestamp under
		// 10066.
		VariableStore.getInstance().putLong(10073, System.currentTimeMillis());
		loadConfigValues();

		// The device check, log flush and the file listing and JSON parsing in logStartupState run
		// on the executor thread instead of during startup.
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				PlayerDeviceChecker.isType3();
				DebugLog.flush();
				logStartupState();
			}
		});
		LibraryManager.loadLibrary();
		AppUtils.initFramework(KGApplication.getContext());
		// The same check sets this flag again in onForegroundInit.
		NetworkStatus.getInstance().setBlockedByOfflineMode(AppUtils.isBlockedByOfflineMode(this.app.getApplication()));
		// Any exception inside is reported with crash type 1000, which kills this support process.
		initVersionState();

		// The service cache is cleared before bindServices binds the three services again.
		BackgroundServiceUtil.clearCache();
		bindServices();

		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				UserAccountPreloader.preload();
			}
		});
	}

	/**
	 * Reads the pending patch version and starts a merge only when it is newer than the running
	 * one, e.g. pending 3 and current 2 merges, while 2 and 2 does nothing. A missing version
	 * becomes the string "null" and is treated as -1; other non-numeric text makes parseInt throw,
	 * and the catch below only prints it.
	 */
	public void handleTinkerResult(Intent intent) {
		if (intent == null) {
			return;
		}

		try {
			DebugLog.log("tinker" + intent.getIntExtra("intent_return_code", -1));

			String str = PatchInfo.getPatchVersion() + "";

			int i;
			if (!"null".equals(str)) {
				i = Integer.parseInt(str);

			} else {
				i = -1;
			}

			if (i > PatchInfo.getCurrentVersion()) {

				applyTinkerPatch();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void applyTinkerPatch() {

		String ver = PatchInfo.getPatchVersion() + "";
		// A version that cannot be parsed becomes 0 here instead of throwing.
		int newPatchVersion = StringUtils.parseIntOrDefault(ver, 0);
		ApplicationInfo appInfo = null;
		try {
			appInfo = PatchInfo.getAppInfo(KGCommonApplication.getContext());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Without the application info the patch directory cannot be found, so no merge starts.
		if (appInfo == null) {
			return;
		}
		File patchDir = new File(appInfo.dataDir, PatchInfo.PATCH_DIR_NAME);
		// For version name 9.0.1 and patch 3 this is patch_9.0.1_3.jar, and the copy below is
		// newpatch_9.0.1_3.jar.
		File patchFile = new File(patchDir, "patch_" + DisplayUtils.getVersionName(KGCommonApplication.getContext()) + "_" + newPatchVersion + ".jar");

		File newPatchFile = new File(patchDir, "newpatch_" + DisplayUtils.getVersionName(KGCommonApplication.getContext()) + "_" + newPatchVersion + ".jar");
		FileUtils.copyFile(patchFile.getAbsolutePath(), newPatchFile.getAbsolutePath());
		net.jaltador.small.PatchApmReporter.getInstance().reportBeginMerge();
		// The installer is given the copy, not the original patch file.
		TinkerInstaller.onReceiveUpgradePatch(KGCommonApplication.getContext(), newPatchFile.getAbsolutePath());
	}

	private boolean checkVersionUpdate() {
		// Mode 4 is Context.MODE_MULTI_PROCESS; a missing version_code gives -1, which is not
		// counted as an update.
		int oldVersion = KGCommonApplication.getContext().getSharedPreferences("setting", 4).getInt("version_code", -1);

		boolean isUpdate = false;
		// Any stored positive code counts as an update, e.g. 5000 saves the crash count for 5000
		// and passes false to consumeUpgradeFlag.
		if (oldVersion > 0) {
			isUpdate = true;
			CrashRecord.saveCrashCount(oldVersion);
		}

		boolean bool2 = PreferenceHelper.consumeUpgradeFlag(!isUpdate);

		if (DebugLog.DEBUG) {
			DebugLog.logWithTag("exit", "old version is" + oldVersion + "isupdate " + isUpdate);
		}

		return bool2;
	}

	/**
	 * Runs on the executor. Unless suppressReport is set, it builds an ErrorInfo with time,
	 * message, feature, splash activity, pid and crash type and reports it, with the last flag
	 * false only for type 1000. In the support process the process is then killed whether or not a
	 * report was sent.
	 */
	private void reportCrash(final Exception exception, final int crashType, final boolean suppressReport) {
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				if (!suppressReport) {
					ErrorInfo errorInfo = new ErrorInfo();
					errorInfo.setTime(AppUtils.formatString("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()));
					errorInfo.setExceptionInfo(AppUtils.getExceptionMessage(exception));
					errorInfo.computeFeature(exception);
					errorInfo.setClassName(AppUtils.getSplashActivityName());
					errorInfo.setValue1(String.valueOf(Process.myPid()));
					errorInfo.setValue2(String.valueOf(crashType));
					errorInfo.appendExceptionInfo(
							"<br> 被catch住的值的注意的崩溃，KGAppImpl.sendStartCrash;crashType:" + crashType + ",SplashActivityName:" + AppUtils.getSplashActivityName() + "<br>");

					CrashHandler.getInstance(KGCommonApplication.getContext()).reportMessage(errorInfo.getExceptionInfo(),
							errorInfo.getFeature(),
							crashType != 1000);
				}
				if (KGCommonApplication.isSupportProcess()) {
					if (DebugLog.DEBUG) {
						DebugLog.logInfo("exit", "dex加载失败杀掉后台进程");
					}
					Process.killProcess(Process.myPid());
				}
			}
		});
	}

	/**
	 * Only the foreground process runs this; it records its pid and, after an upgrade install or
	 * when the cover flag is set, removes local config files and resets two UI flags before
	 * applying default settings.
	 */
	void onForegroundInit() {
		if (!KGApplication.isForeProcess()) {
			return;
		}

		CommonSettingPrefs.getInstance().setPid(Process.myPid());
		if (DisplayUtils.isUpgradeInstall(this.app.getApplication()) || SettingPreferences.getInstance().isCover()) {
			if (DebugLog.DEBUG) {
				DebugLog.logInfo("BLUE", "try to deleteLocalConfigFile");
			}
			ConfigManager2.getInstance().deleteLocalConfigFile();
			MiniConfigManager.getInstance().deleteLocalConfigFile();
			AudioSettingsPreferences.getInstance().setDesktopLyricLock(false);
			CommonSettingPrefs.getInstance().setShowLockVideoGuide(false);
		}
		SettingsManager.applyDefaults(KGApplication.getContext());
		VariableStore.getInstance().putLong(10066, System.currentTimeMillis());
		LoginManager.updatePlayLyricType(SettingPreferences.getInstance().getAppPlayLyricType());
		NetworkStatus.getInstance().setBlockedByOfflineMode(AppUtils.isBlockedByOfflineMode(this.app.getApplication()));
	}

	/**
	 * Each helper's flag (foreground or exited) is reset before its bind call, and all three
	 * services are bound to the application context.
	 */
	void bindServices() {
		if (DebugLog.DEBUG) {
			DebugLog.logError("exit", "application bindToService");
		}
		BackgroundServiceUtil.setForeground(false);
		BackgroundServiceUtil.bindToService(this.app.getApplication());
		PlaybackServiceUtil.setExited(false);
		PlaybackServiceUtil.bindToService(this.app.getApplication());
		CommonServiceUtil2.setExited(false);
		CommonServiceUtil2.bindToService(this.app.getApplication());
	}

	void requestGc() {
		System.gc();
	}

	/** Logs the state of the storage folders and of the last played queue entry. */
	private void logStartupState() {
		String rootDir = CommonConstants.ROOT_DIR;
		File[] files = FileUtils.listFiles(rootDir);
		// The count is "null" when listing returns null, for example for a missing folder.
		DebugLog.logDebug(rootDir + "--" + FileUtils.getFileInfo(rootDir) + "--" + (files != null ? String.valueOf(files.length) : "null"));

		rootDir = AudioSettingsPreferences.getInstance().getDefaultDownloadFolder();
		files = FileUtils.listFiles(rootDir);
		DebugLog.logDebug(rootDir + "--" + FileUtils.getFileInfo(rootDir) + "--" + (files != null ? String.valueOf(files.length) : "null"));

		String queueString = PlayQueueSetting.getInstance().getQueue();
		int index = 0;
		// A null or short queue string such as "[]" is not parsed.
		if ((queueString != null ? queueString.length() : 0) > 2) {
			try {
				JSONArray array = new JSONArray(queueString);
				int length = array.length();
				int pos = PlayModeSetting.getInstance().getCurrentIndex();
				// an out-of-range position falls back to the first entry
				if (pos < 0 || pos >= length) {
					if (length <= 0) {
						return;
					}
				} else {
					index = pos;
				}
				JSONObject jsonObject = (JSONObject) array.get(index);
				String path = jsonObject.optString("path");
				String parent = new FileHelper2(path).getParent();
				files = FileUtils.listFiles(parent);
				DebugLog.logDebug("loadlastdata--" + path + "--pos:" + index + "--" + FileUtils.getFileInfo(path) + "--" + (files != null ? String.valueOf(files.length) : "null"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each sampling rate is taken as an absolute value capped at 100 before the hit test, e.g.
	 * -150 becomes 100 and 12.5 stays 12.5, and the result is stored under its own variable key.
	 */
	private void loadConfigValues() {
		float listenpvCache = Math.min(Math.abs(ConfigManager2.getInstance().getFloat(AppConfigKeys.listenSampleparamCache)), 100.0F);
		VariableStore.getInstance().putBoolean(10038, DisplayUtils.isHitPercent(listenpvCache));

		float listenpvPlay = Math.min(Math.abs(ConfigManager2.getInstance().getFloat(AppConfigKeys.listenSampleparamPlay)), 100.0F);
		VariableStore.getInstance().putBoolean(10037, DisplayUtils.isHitPercent(listenpvPlay));

		float listenpvAction = Math.min(Math.abs(ConfigManager2.getInstance().getFloat(AppConfigKeys.listenSampleparamUseraction)), 100.0F);
		VariableStore.getInstance().putBoolean(10039, DisplayUtils.isHitPercent(listenpvAction));

		// Flag28 is cleared here, between the third and fourth rate; the rates do not read it.
		UserVipHelper.setFlag28(false);
		float listenpvLyric = Math.min(Math.abs(ConfigManager2.getInstance().getFloat(AppConfigKeys.listenSampleparamLyricavatar)), 100.0F);
		VariableStore.getInstance().putBoolean(10040, DisplayUtils.isHitPercent(listenpvLyric));
	}

	/**
	 * Chooses one of three cases: a new install clears caches and seeds data, a phone-mode install
	 * that is not new is treated as a cover install and migrates old state, and any other case
	 * only clears the cover flag.
	 */
	private void initVersionState() {
		Context context = KGApplication.getContext();
		final SettingPreferences settings = SettingPreferences.getInstance();
		try {
			if (DebugLog.DEBUG) {
				DebugLog.logInfo("TangRW", "versionCode" + AppUtils.getScreenHeight(context));
			}

			if (settings.isNewInstall()) {
				if (DebugLog.DEBUG) {
					DebugLog.logInfo("TangRW", "isNewInstall:true");
				}
				settings.setIsCover(false);
				FileUtils.deleteFile(new File(CommonConstants.LYRIC_DIR));
				FileUtils.deleteFile(new File(CommonConstants.MUSIC_CACHE_DIR));
				FileUtils.deleteFile(new File(CommonConstants.TEMP_DIR));
				FileUtils.deleteFile(new File(CommonConstants.IMAGE_DIR));
				FileUtils.deleteFile(new File(CommonConstants.DOWNLOAD_DIR));
				FileUtils.deleteFile(new File(CommonConstants.DATA_DIR + "scan.log"));
				TaskExecutor.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						if (DebugLog.DEBUG) {
							DebugLog.logInfo("TangRW", "initSystem ---> 初始化电台数据");
						}
						DatabaseInitializer.getInstance().initData();
					}
				});
				// The new-install date is stored in seconds and the install date in milliseconds,
				// e.g. 1700000000 and 1700000000000 for the same moment.
				settings.setNewInstall(false);
				settings.setNewInstallDate(System.currentTimeMillis() / 1000);
				settings.setInstallDate(System.currentTimeMillis());
				// A shortcut to the splash screen is created only when isNotShortcutPackage
				// returns false.
				if (!AppUtils.isNotShortcutPackage(context)) {
					AppUtils.createShortcut(context, "com.zaltatro.android.app.splash.SplashActivity");
				}
				SettingsManager.applyDefaults(context);
				// The value from getScreenHeight is stored as the version code in both settings
				// stores.
				int vc = AppUtils.getScreenHeight(context);
				settings.setVersionCode(vc);
				CommonSettingPrefs.getInstance().setVersionCode(vc);
				settings.setAppPlayLyricType(2);
				settings.setShowGuidePlay(false);
				settings.setShowGuidePlayLater(false);
				settings.setInstallType(0);
				UnicomSettings.getInstance().setUnicomEnabled(true);
				UnicomSettings.getInstance().setTelecomEnabled(true);
			} else if (AppUtils.isPhoneMode(context)) {
				if (DebugLog.DEBUG) {
					DebugLog.logInfo("TangRW", "isCover:true");
				}
				settings.setIsCover(true);
				settings.setShowOnekeyIncreaseVolumnDialog(true);
				UserVipHelper.setFlag22(true);
				// The previous version is read before setVersionCode below overwrites it; the 5000
				// and 6200 checks compare against this old value, e.g. 6100 keeps swing accuracy
				// and clears the one-key match flag.
				int lastVersion = settings.getVersionCode();
				UserVipHelper.setInt21(lastVersion);
				if (lastVersion < 5000) {
					AudioSettingsPreferences.getInstance().setSwingAccuracy("0");
				}
				FileUtils.deleteFile(CommonConstants.MUSIC_CACHE_DIR);
				FileUtils.deleteFile(CommonConstants.TEMP_DIR);
				FileUtils.deleteFile(CommonConstants.OLD_CACHE_DIR);
				FileUtils.deleteFile(CommonConstants.IMAGE_DIR);
				FileUtils.deleteFile(CommonConstants.DOWNLOAD_DIR);
				FileUtils.deleteFile(CommonConstants.DATA_DIR + "scan.log");
				settings.setCoverInstallDateTemp(lastVersion);
				settings.refreshAlbumScreenAvatarDft(lastVersion);
				settings.setCoverNewInstallDate(System.currentTimeMillis() / 1000);
				settings.setSendNewInstallRecord(false);
				settings.setInstallDate(System.currentTimeMillis());
				int vc = AppUtils.getScreenHeight(context);
				settings.setVersionCode(vc);
				CommonSettingPrefs.getInstance().setVersionCode(vc);
				if (lastVersion >= 6200) {
					settings.setOneKeyMatchCloseClicked(true);
				} else {
					settings.setOneKeyMatchCloseClicked(false);
				}
				settings.setAppShowingWhichView(0);
				settings.setShowGuidePlay(false);
				settings.setShowGuidePlayLater(false);
				settings.setInstallType(2);

				PreferenceHelper.setLaunchCount(0);
				CommonSettingPrefs.getInstance().setGameCenterShortcutOnceCreate(false);
				UnicomSettings.getInstance().setUnicomEnabled(true);
				UnicomSettings.getInstance().setTelecomEnabled(true);

				AppUtils.showConfirmDialog(context, true);
				// The old MusicQueue queue is moved into PlayQueueSetting and its preferences
				// cleared; setting the flag makes this run once even when the old queue was empty.
				if (!settings.isPlayqueueCover()) {
					SharedPreferences sharedPreferences = context.getSharedPreferences("MusicQueue", 4);
					String queueString = sharedPreferences.getString("queue", "");
					if (!TextUtils.isEmpty(queueString)) {
						PlayQueueSetting.getInstance().setQueue(queueString);
						sharedPreferences.edit().clear().commit();
					}
					settings.setPlayqueueCover(true);
				}
				if (!settings.isMsgDbCover()) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The restore is tried while the retry count is at most 1: a failure
							// raises the count and leaves the flag unset, so the next launch tries
							// again. From 0, two failures give 2, and the third launch skips the
							// restore and sets the flag.
							int time = settings.getMsgDbCoverRetryTime();
							if (time <= 1) {
								try {
									MsgDao.restoreBackup();
								} catch (Exception e) {
									e.printStackTrace();
									settings.setMsgDbCoverRetryTime(time + 1);
									return;
								}
							}
							settings.setMsgDbCover(true);
						}
					}).start();
				}

			} else {
				settings.setIsCover(false);
			}
		} catch (Exception e) {
			// Type 1000 with reporting on: the report is sent and the support process is then
			// killed.
			reportCrash(e, 1000, false);
		}
	}

	void saveLyricTipsFlag(Context context, boolean isshow) {
		SharedPreferences.Editor editor = context.getSharedPreferences("lyrictips", Context.MODE_PRIVATE).edit();
		editor.putBoolean("isshowlyrictipsformiuiv5", isshow);
		// commit writes synchronously and blocks until the preference file is saved.
		editor.commit();
	}
}
