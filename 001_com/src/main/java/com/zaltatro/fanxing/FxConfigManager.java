/*
 * Provides one shared instance of the base config manager whose cache and temp files sit in the
 * app's cache directory under their own names. The config is reloaded both when those files are
 * set up and on each memory-cache refresh.
 */
package com.zaltatro.fanxing;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileHelper2;

import java.io.File;

public class FxConfigManager extends ConfigManager2 {
    private static volatile FxConfigManager instance2;

    private FxConfigManager() {
    }

    /**
     * Double-checked locking; the volatile field lets other threads see the fully built instance.
     */
    public static FxConfigManager getInstance2() {
        if (instance2 == null) {
            synchronized (FxConfigManager.class) {
                if (instance2 == null) {
                    instance2 = new FxConfigManager();
                }
            }
        }
        return instance2;
    }

    @Override
    protected void initCacheFiles() {
        File cacheDir = KGCommonApplication.getContext().getCacheDir();
        if (cacheDir == null) {
            // Falls back to a fixed cache path when the context reports no cache directory.
            cacheDir = new FileHelper2("/data/data/" + "com.zaltatro.viper" + "/cache");
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        this.cacheFile = new FileHelper2(cacheDir, "configfx1");
        this.tempFile = new FileHelper2(cacheDir, "configfx1.tmp");
        load();
    }

    @Override
    public void refreshMemoryCache() {
        load();
        if (DebugLog.enabled) {
            DebugLog.info("ConfigManager", "更新内存缓存");
        }
    }
}
