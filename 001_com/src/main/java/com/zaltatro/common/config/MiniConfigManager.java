/*
 * Config store built on BaseConfigManager with the same context, availability rule and storage key
 * as ConfigManager2, but with its own raw resource and the files "configmini" and
 * "configmini.tmp". Saving keeps only a subset of the incoming JSON: the keys in the shared key
 * set plus the cursor and channel entries. Caching is disabled, and getInstance holds one lazily
 * created instance.
 */
package com.zaltatro.common.config;

import android.content.Context;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.android.support.dexfail.DeviceInfoUtils;
import com.zaltatro.framework.setting.preferences.SettingPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页面前使用的配置
 */
public class MiniConfigManager extends BaseConfigManager {
	private static volatile MiniConfigManager instance = null;

	private static final int miniConfigType = ResourceIds.Raw.configmini;

	/**
	 * Public, so callers can build instances apart from the one getInstance holds.
	 */
	public MiniConfigManager() {
	}

	public static MiniConfigManager getInstance() {
		if (instance == null) {
			synchronized (MiniConfigManager.class) {
				if (instance == null) {
					instance = new MiniConfigManager();
				}
			}
		}
		return instance;
	}

	@Override
	protected boolean isAvailable() {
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
		return miniConfigType;
	}

	// Keeps only the shared keys plus the two bookkeeping keys
	private JSONObject filterMiniConfig(JSONObject datas) throws JSONException {
		JSONObject object = new JSONObject();

		// When sharedKeys is null, only the cursor and channel entries are kept.
		if (ListenConfigKeys.FireeyeConfigKeys.sharedKeys != null) {
			for (ConfigKey key : ListenConfigKeys.FireeyeConfigKeys.sharedKeys) {
				// Keys missing from the input are skipped, so the result holds only keys the
				// server sent.
				if (datas.has(key.value)) {
					object.put(key.value, datas.opt(key.value));
				}
			}
		}
		// In org.json, putting a null value removes the name, so a missing cursor or channel entry
		// is simply absent. For example, if sharedKeys holds only "a", then input {"a":1,"b":2}
		// plus cursor and channel keeps "a", cursor and channel and drops "b".
		object.put(ListenConfigKeys.cursorId.value, datas.opt(ListenConfigKeys.cursorId.value));
		object.put(ListenConfigKeys.channelId.value, datas.opt(ListenConfigKeys.channelId.value));

		return object;
	}

	@Override
	public boolean saveConfig(JSONObject datas) throws Exception {
		// The filter builds a new object and leaves datas unchanged, so the same JSON can be
		// passed to both managers.
		return super.saveConfig(filterMiniConfig(datas));
	}

	@Override
	protected String getFileName() {
		return "configmini";
	}

	@Override
	protected String getTempFileName() {
		return "configmini.tmp";
	}

	@Override
	public boolean isCacheEnabled() {
		return false;
	}
}
