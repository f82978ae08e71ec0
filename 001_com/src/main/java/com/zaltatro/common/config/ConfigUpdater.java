/*
 * Singleton BaseConfigUpdater subclass that pulls new config from the server and fans it out to
 * both config stores. requestUpdate sends the stored CURSOR_ID through ConfigRequest, saveResult
 * writes the server JSON into ConfigManager2 and into MiniConfigManager, and applyUpdate reloads
 * both managers, refreshes playback USB state and posts a sticky ConfigUpdateEvent.
 * handleException may retry the request once and repeat the save, reload and post steps itself.
 * Most steps are also reported to EventReporter under a text tag, and executeSafe runs the
 * inherited execute on a background task behind a shared flag.
 */
package com.zaltatro.common.config;

import android.util.Log;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.business.unicom.UnicomProxyHelper;
import com.zaltatro.common.config.protocol.ConfigRequest;
import com.zaltatro.common.config.protocol.ConfigResult;
import com.zaltatro.common.datacollect.monitor.EventReporter;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import de.greenrobot.event.EventBus;

import java.io.File;

import org.json.JSONObject;

public class ConfigUpdater extends BaseConfigUpdater {
	/**
	 * Volatile for the double-checked locking in getInstance.
	 */
	private static volatile ConfigUpdater instance;

	/**
	 * Private, so getInstance is the only way to obtain an instance.
	 */
	private ConfigUpdater() {
	}

	@Override
	protected File getCacheFile() {
		// The updater's cache file is the full config store's file, so both refer to the same
		// file.
		return ConfigManager2.getInstance().getConfigFile();
	}

	@Override
	protected ConfigResult requestUpdate() {
		EventReporter.getInstance().reportEvent("begin excute", "", "");
		ConfigRequest operation = new ConfigRequest();
		// The stored CURSOR_ID, or 0 when absent, is sent as the version cursor; the second
		// argument is true here and false in the retry inside handleException.
		ConfigResult result = operation.request(
				ConfigManager2.getInstance().getInt(ConfigKeys.CURSOR_ID, 0), true);
		if (DebugLog.enabled) {
			DebugLog.info("KGConfigUpdater", "update:" + result);
		}
		// Reports the result code, or the text "null" when the request returned nothing.
		EventReporter.getInstance().reportEvent("finish requestUpdate",
				(null != result) ? (result.code + "") : "null", "");
		return result;
	}

	@Override
	protected boolean saveResult(int code, JSONObject result) {
		boolean saveWholeResult = false;
		try {
			// Each save is wrapped separately, so a failure in the full store still lets the mini
			// store save; a thrown exception counts as false.
			saveWholeResult = ConfigManager2.getInstance().saveConfig(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		EventReporter.getInstance().reportEvent("saved WholeResult",
				code + "", saveWholeResult + "");

		boolean saveMiniResult = false;
		try {
			saveMiniResult = MiniConfigManager.getInstance().saveConfig(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		EventReporter.getInstance().reportEvent("save miniResult",
				code + "", saveMiniResult + "");

		// True only when both saves succeed; for example a saved full config with a failed mini
		// save returns false.
		return saveWholeResult && saveMiniResult;
	}

	@Override
	protected void applyUpdate(ConfigResult result) {
		// The value of listenSwitchparamCheckConfig is reported both before and after the reload,
		// so the two reports show whether the new data changed it.
		EventReporter.getInstance().reportEvent(
				"update before update cache",
				result.code + "",
				ConfigManager2.getInstance().getInt(
						ListenConfigKeys.listenSwitchparamCheckConfig)
						+ "");
		// Both managers reload, matching the two files written by saveResult.
		ConfigManager2.getInstance().reloadCache();
		MiniConfigManager.getInstance().reloadCache();
		EventReporter.getInstance().reportEvent(
				"update after update cache",
				result.code + "",
				ConfigManager2.getInstance().getInt(
						ListenConfigKeys.listenSwitchparamCheckConfig)
						+ "");
		// A value of 1 reports success and 0 reports failure; any other value reports neither.
		if (ConfigManager2.getInstance().getInt(
				ListenConfigKeys.listenSwitchparamCheckConfig) == 1) {
			EventReporter.getInstance().reportEvent(
					"update success",
					ConfigManager2.getInstance().getInt(ConfigKeys.CURSOR_ID) + "",
					ConfigManager2.getInstance().getInt(
							ListenConfigKeys.listenSwitchparamCheckConfig)
							+ "");
		} else if (ConfigManager2.getInstance().getInt(
				ListenConfigKeys.listenSwitchparamCheckConfig) == 0) {
			EventReporter.getInstance().reportEvent(
					"update fail",
					ConfigManager2.getInstance().getInt(ConfigKeys.CURSOR_ID) + "",
					ConfigManager2.getInstance().getInt(
							ListenConfigKeys.listenSwitchparamCheckConfig)
							+ "");
		}
		PlaybackServiceUtil.refreshUsb();
		// Posted sticky, so an EventBus subscriber that registers later still receives the last
		// update event.
		EventBus.getDefault().postSticky(new ConfigUpdateEvent());
	}

	@Override
	protected void handleException(Exception e) {
		EventReporter.getInstance().reportEvent("has exception",
				Log.getStackTraceString(e), "");
		try {
			// The request is retried once, with the second flag false, only while the unicom proxy
			// is on. Otherwise the failure is only reported.
			if (UnicomProxyHelper.isUnicomProxyOn()) {
				// Retry the request with the second flag off
				EventReporter.getInstance().reportEvent("begin excute in exception", "", "");
				ConfigRequest operation = new ConfigRequest();
				// Same request as requestUpdate, but with the second argument false.
				ConfigResult result = operation.request(
						ConfigManager2.getInstance().getInt(ConfigKeys.CURSOR_ID, 0), false);
				if (DebugLog.enabled) {
					DebugLog.info("KGConfigUpdater", "update:" + result);
				}
				EventReporter.getInstance().reportEvent("finish requestUpdate in exception",
						(null != result) ? (result.code + "") : "null", "");

				// A null result or a failed save skips the reload and the event, and only logs the
				// failure in debug builds.
				if (null != result && saveResult(result.code, result.data)) {
					EventReporter.getInstance().reportEvent(
							"update before update cache  in exception",
							result.code + "",
							ConfigManager2.getInstance().getInt(
									ListenConfigKeys.listenSwitchparamCheckConfig)
									+ "");
					ConfigManager2.getInstance().reloadCache();
					MiniConfigManager.getInstance().reloadCache();
					EventReporter.getInstance().reportEvent(
							"update after update cache  in exception",
							result.code + "",
							ConfigManager2.getInstance().getInt(
									ListenConfigKeys.listenSwitchparamCheckConfig)
									+ "");
					if (ConfigManager2.getInstance().getInt(
							ListenConfigKeys.listenSwitchparamCheckConfig) == 1) {
						EventReporter.getInstance().reportEvent(
								"update success in exception",
								ConfigManager2.getInstance().getInt(ConfigKeys.CURSOR_ID) + "",
								ConfigManager2.getInstance().getInt(
										ListenConfigKeys.listenSwitchparamCheckConfig)
										+ "");
					} else if (ConfigManager2.getInstance().getInt(
							ListenConfigKeys.listenSwitchparamCheckConfig) == 0) {
						EventReporter.getInstance().reportEvent(
								"update fail in exception",
								ConfigManager2.getInstance().getInt(ConfigKeys.CURSOR_ID) + "",
								ConfigManager2.getInstance().getInt(
										ListenConfigKeys.listenSwitchparamCheckConfig)
										+ "");
					}
					EventBus.getDefault().postSticky(new ConfigUpdateEvent());
					if (DebugLog.enabled) {
						DebugLog.info("KGConfigUpdater", "KGConfigUpdater.execute.saveConfig.success");
					}
				} else {
					if (DebugLog.enabled) {
						DebugLog.info("KGConfigUpdater", "KGConfigUpdater.execute.saveConfig.fail");
					}
				}
			}
		} catch (Exception ex) {
			// Any exception in the retry is printed and reported under the same tag as the
			// original failure, and is not rethrown.
			ex.printStackTrace();
			EventReporter.getInstance().reportEvent("has exception",
					Log.getStackTraceString(ex), "");
		}
	}

	@Override
	protected int getVersion() {
		// Uses getInt without a default here, unlike the request, which passes 0 explicitly.
		return ConfigManager2.getInstance().getInt(ConfigKeys.CURSOR_ID);
	}
	
	@Override
	protected String getChannel() {
		// The channel comes from DisplayUtils.getChannelId, while the managers' storage key uses
		// DeviceInfoUtils.getDefaultChannel.
		return DisplayUtils.getChannelId(KGCommonApplication.getContext());
	}

	public static ConfigUpdater getInstance() {
		if (instance == null) {
			synchronized (ConfigUpdater.class) {
				if (instance == null) {
					instance = new ConfigUpdater();
				}
			}
		}
		return instance;
	}

	/**
	 * Runs the update in the background once; later calls are ignored.
	 */
	public void executeSafe() {
		// The flag is set before the task is submitted, so calls made while it stays set do
		// nothing, even if the first run fails.
		if ( !UserVipHelper.isFlag20()) {
			UserVipHelper.setFlag20(true);
			TaskExecutor.getInstance().submit(new Runnable() {
				@Override
				public void run() {
					if (DebugLog.enabled) {
						DebugLog.info("KGConfigUpdater", "KGConfigUpdater.executeSafe");
					}
					// execute is inherited from BaseConfigUpdater and runs on the TaskExecutor
					// thread, not on the caller's thread.
					execute();
				}
			});
		}
	}
}
