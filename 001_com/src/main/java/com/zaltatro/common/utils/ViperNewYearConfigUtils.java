/*
 * The same cache-then-default pattern for the new-year configuration. It uses the directory named
 * by VIPER_NEW_YEAR_CONFIG_CACHE_DIR and the key "viper_config_data", and falls back to the
 * viper_new_entry_config raw resource. There is no in-memory copy, and saveConfig ignores null.
 */
package com.zaltatro.common.utils;

import com.google.gson.Gson;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.entity.viperconfig.ViperNewYearConfigEntity;

public class ViperNewYearConfigUtils {
	private static final String cacheDir = CommonConstants.VIPER_NEW_YEAR_CONFIG_CACHE_DIR;

	public ViperNewYearConfigEntity getConfig() {
		try {
			ViperNewYearConfigEntity entity = (ViperNewYearConfigEntity) getCache().getAsObject("viper_config_data");
			if (DebugLog.DEBUG) {
				DebugLog.log("ViperNewYearConfigUtils", "读取数据");
			}
			// Unlike the hot-search reader, any non-null cached object is accepted without
			// checking its contents.
			if(entity == null) {
				return loadDefaultConfig();
			} else {
				return entity;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (DebugLog.DEBUG) {
			DebugLog.log("ViperNewYearConfigUtils", "出错了");
		}
		return loadDefaultConfig();
	}

	private ViperNewYearConfigEntity loadDefaultConfig() {
		String viperNewYearConfigString = DisplayUtils.readRawResource(KGCommonApplication.getContext(), ResourceIds.Raw.viper_new_entry_config, "UTF-8");
		if (DebugLog.DEBUG) {
			DebugLog.log("ViperNewYearConfigUtils", "loadDefaultEntity viperNewYearConfigString:" + viperNewYearConfigString);
		}
		Gson _gson = new Gson();
		try {
			ViperNewYearConfigEntity _entity = _gson.fromJson(viperNewYearConfigString, ViperNewYearConfigEntity.class);
			return _entity;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns null when the bundled JSON cannot be parsed. getConfig passes that null on.
		return null;
	}

	public void saveConfig(ViperNewYearConfigEntity entity) {
		if (entity == null) {
			return;
		}
		getCache().put("viper_config_data", entity);
	}

	private CacheManager getCache() {
		FileUtils.createDirs(cacheDir);
		CacheManager cache = CacheManager.get(new FileHelper2(cacheDir));
		return cache;
	}
}
