/*
 * Supplies the bundled collection config and writes a config to a file cache under
 * RECORD_CACHE_PATH.
 */
package com.zaltatro.hw.app.fragment.record.config;

import com.google.gson.Gson;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.utils.CacheManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.hw.app.fragment.record.dao.TabRecordCollectionEntity;
import com.zaltatro.viper.R;

public class TabRecordCollectionUtils {
    private static final String cacheName = CommonConstants.RECORD_CACHE_PATH;

    /**
     * Reads the raw resource as UTF-8 and parses it with Gson; a parse failure is logged and
     * returns null.
     */
    public TabRecordCollectionEntity loadDefaultEntity() {
        String viperConfigString = null;
        viperConfigString = DisplayUtils.readRawResource(KGCommonApplication.getContext(),
                R.raw.tab_record_collection_config, "UTF-8");
        if (DebugLog.enabled) {
            DebugLog.log("TabRecordCollectionUtils", "loadDefaultEntity viperConfigString:" + viperConfigString);
        }
        TabRecordCollectionEntity tabRecordCollectionEntity = null;
        try {
            Gson gson = new Gson();
            tabRecordCollectionEntity = gson.fromJson(viperConfigString, TabRecordCollectionEntity.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return tabRecordCollectionEntity;
    }

    public void saveEntity(TabRecordCollectionEntity entity) {
        // Null entities are skipped; others are stored under one fixed key, so every save goes to
        // the same entry.
        if (entity == null) {
            return;
        }
        getCacheManager().put("tab_record_collection_config_data", entity);
    }

    private CacheManager getCacheManager() {
        // The directory is created if needed before each cache lookup, so the cache has a folder
        // to write into.
        FileUtils.ensureDirectory(cacheName);
        CacheManager tmpCache = CacheManager.get(new FileHelper2(cacheName));
        return tmpCache;
    }
}
