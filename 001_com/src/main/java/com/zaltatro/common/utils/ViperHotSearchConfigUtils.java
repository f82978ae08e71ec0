/*
 * The same cache-then-default pattern for the hot-search configuration, stored under
 * "viper_hot_search_config_data" in the main viper config's directory. It keeps no in-memory copy,
 * so a failed file read goes straight to the bundled JSON. saveConfig ignores null entities.
 */
package com.zaltatro.common.utils;

import com.google.gson.Gson;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.entity.viperconfig.ViperHotSearchConfigEntity;

public class ViperHotSearchConfigUtils {
	private static final String cacheDir = CommonConstants.VIPER_CONFIG_CACHE_DIR;

	public ViperHotSearchConfigEntity getConfig() {
		try {
			ViperHotSearchConfigEntity entity = (ViperHotSearchConfigEntity) getCache().getAsObject("viper_hot_search_config_data");
			if (DebugLog.DEBUG) {
				DebugLog.log("ViperHotSearchConfigUtils", "读取数据");
			}
			// An entity whose hot-search item list is null counts as missing. Such a cached object
			// is replaced by the bundled default.
			if(entity == null || entity.getHotSearchItems() == null) {
				return loadDefaultConfig();
			} else {
				return entity;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (DebugLog.DEBUG) {
			DebugLog.log("ViperHotSearchConfigUtils", "出错了");
		}
		return loadDefaultConfig();
	}

	private ViperHotSearchConfigEntity loadDefaultConfig() {
		String viperConfigString = DisplayUtils.readRawResource(KGCommonApplication.getContext(), ResourceIds.Raw.viper_hot_search_config, "UTF-8");
		if (DebugLog.DEBUG) {
			DebugLog.log("ViperHotSearchConfigUtils", "loadDefaultEntity viperConfigString:" + viperConfigString);
		}
		Gson _gson = new Gson();
		try {
			ViperHotSearchConfigEntity _entity = _gson.fromJson(viperConfigString, ViperHotSearchConfigEntity.class);
			return _entity;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns null when the bundled JSON cannot be parsed. getConfig passes that null on.
		return null;
	}

	public void saveConfig(ViperHotSearchConfigEntity entity) {
		if (entity == null) {
			return;
		}
		getCache().put("viper_hot_search_config_data", entity);
	}

	private CacheManager getCache() {
		FileUtils.createDirs(cacheDir);
		CacheManager cache = CacheManager.get(new FileHelper2(cacheDir));
		return cache;
	}
}
