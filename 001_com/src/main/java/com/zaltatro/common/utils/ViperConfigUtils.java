/*
 * Reads and writes a ViperConfigEntity through a file cache under the key "viper_config_data".
 * getConfig tries the cached file first, then the copy saveConfig last kept in the static field,
 * then the bundled raw JSON parsed with Gson. That last step yields null if the JSON cannot be
 * parsed. saveConfig ignores null and updates both the static copy and the file.
 */
package com.zaltatro.common.utils;

import com.google.gson.Gson;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.entity.viperconfig.ViperConfigEntity;

public class ViperConfigUtils {
	private static ViperConfigEntity cachedConfig;
	private static final String cacheDir = CommonConstants.VIPER_CONFIG_CACHE_DIR;

	public ViperConfigEntity getConfig() {
		try {
			ViperConfigEntity entity = (ViperConfigEntity) getCache().getAsObject("viper_config_data");
			if(entity == null) {
				// The static copy only helps within the same process, when the file read returns
				// nothing.
				if(cachedConfig != null) {
					entity = cachedConfig;
				}
			}
			if (DebugLog.DEBUG) {
				DebugLog.log("ViperConfigUtils", "读取数据");
			}
			if(entity == null) {
				return loadDefaultConfig();
			} else {
				return entity;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (DebugLog.DEBUG) {
			DebugLog.log("ViperConfigUtils", "出错了");
		}
		return loadDefaultConfig();
	}

	private ViperConfigEntity loadDefaultConfig() {
		String viperConfigString = DisplayUtils.readRawResource(KGCommonApplication.getContext(), ResourceIds.Raw.viper_config, "UTF-8");
		if (DebugLog.DEBUG) {
			DebugLog.log("ViperConfigUtils", "loadDefaultEntity viperConfigString:" + viperConfigString);
		}
		Gson _gson = new Gson();
		try {
			ViperConfigEntity _entity = _gson.fromJson(viperConfigString, ViperConfigEntity.class);
			return _entity;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void saveConfig(ViperConfigEntity entity) {
		if (entity == null) {
			return;
		}
		cachedConfig = entity;
		getCache().put("viper_config_data", entity);
	}

	/**
	 * The directory is created before every access, so the cache always has a place to read and
	 * write.
	 */
	private CacheManager getCache() {
		FileUtils.createDirs(cacheDir);
		CacheManager cache = CacheManager.get(new FileHelper2(cacheDir));
		return cache;
	}
}
