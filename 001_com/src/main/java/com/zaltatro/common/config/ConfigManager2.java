/*
 * Singleton config store built on BaseConfigManager that supplies the hooks for the full config:
 * the application context, a storage key taken from the device's default channel, the raw resource
 * id, the file names "config" and "config.tmp", and disabled caching. It adds debug-only logging
 * around instance creation and early reads, a warning on unknown keys, and boolean parsing of
 * string values.
 */
package com.zaltatro.common.config;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.android.app.boot.a.BootContent;
import com.zaltatro.android.support.dexfail.DeviceInfoUtils;
import com.zaltatro.framework.setting.preferences.SettingPreferences;

/**
 * 配置数据管理
 */
public class ConfigManager2 extends BaseConfigManager {
	/**
	 * Volatile so the double-checked locking in getInstance gives other threads a fully built
	 * instance.
	 */
	private static volatile ConfigManager2 instance = null;
	private static final int configType = ResourceIds.Raw.config;

	public static ConfigManager2 getInstance() {
		if (instance == null) {
			// Debug-only warning when the first access comes from the main thread of the
			// foreground process; it never changes the result.
			if (DebugLog.isDebugMode() && KGCommonApplication.isForeProcess() && DisplayUtils.isMainThread()) {
				if (DebugLog.enabled) {
					DebugLog.error("burone-", "KGConfigManager == null on main thread.");
				}
			}
			synchronized (ConfigManager2.class) {
				if (instance == null) {
					if (DebugLog.isDebugMode() && KGCommonApplication.isForeProcess() && DisplayUtils.isMainThread()) {
						if (DebugLog.enabled) {
							DebugLog.error("burone-", "New KGConfigManager's instance on main thread!!!");
						}
					}
					instance = new ConfigManager2();
				}
			}
		}
		// Runs on every call, not only the first, so each main-thread read before the first screen
		// is done logs an error in debug builds.
		if (DebugLog.enabled && !BootContent.getInstance().isFirstFaceDone()
				&& Looper.getMainLooper() == Looper.myLooper() && KGCommonApplication.isForeProcess()) {
			DebugLog.logError("界面可见前的config，请使用KGConfigManagerMini，将key配置在configminikey 文件即可");
		}
		return instance;
	}

	@Override
	public String getString(ConfigKey key) {
		// A negative index means the key was not found; the warning is only logged and the base
		// lookup still runs.
		if (DebugLog.enabled && getKeyIndex(key) < 0) {
			DebugLog.warn("ConfigManager", "ConfigKey->" + key + "   不存在，请检查config文件，并检查此key的有效性");
		}
		return super.getString(key);
	}

	@Override
	protected boolean isAvailable() {
		// Same condition as MiniConfigManager: true on an upgrade install or when the cover
		// preference is set.
		return DisplayUtils.isUpgradeInstall(KGCommonApplication.getContext()) || SettingPreferences.getInstance().isCover();
	}

	@Override
	protected Context getContext() {
		return KGCommonApplication.getContext();
	}

	@Override
	protected String getStorageKey() {
		return DeviceInfoUtils.getDefaultChannel(getContext());
	}

	@Override
	protected int getConfigType() {
		return configType;
	}

	@Override
	public void load() {
		super.load();
	}

	@Override
	public boolean isCacheEnabled() {
		return false;
	}

	/**
	 * 获取布尔型配置值
	 *
	 * @param key
	 *            配置项key
	 * @param defValue
	 *            默认值
	 * @return 配置项值
	 */
	public boolean getBoolean(ConfigKey key, boolean defValue) {
		try {
			String val = getString(key);

			// Only "true" in any letter case or exactly "1" count as true; for example "TRUE"
			// gives true, "yes" or "0" give false, and a null or empty value gives defValue.
			return TextUtils.isEmpty(val) ? defValue : (("true".equalsIgnoreCase(val) || "1".equals(val)));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return defValue;
	}

	public boolean getBoolean(ConfigKey key) {
		return getBoolean(key, false);
	}

	@Override
	protected String getFileName() {
		return "config";
	}

	@Override
	protected String getTempFileName() {
		return "config.tmp";
	}
}
