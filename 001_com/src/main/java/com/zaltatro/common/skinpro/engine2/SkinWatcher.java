/*
 * Starts a single SkinFileObserver on the support file, so colours saved by saveSkinColors are
 * reloaded in this process.
 */
package com.zaltatro.common.skinpro.engine2;

import com.zaltatro.common.skinpro.config.SkinPaths;

public class SkinWatcher {
    private static volatile SkinWatcher instance = null;
    private SkinFileObserver observer;

    private SkinWatcher() {
    }

    /**
     * 监听支持文件的写入, 首次监听时先加载一次颜色
     */
    public void startWatching() {
        // The observer is made once, and colours are loaded at that point so the cache is filled
        // before any write; later calls only restart watching.
        if(observer == null) {
            observer = new SkinFileObserver(SkinPaths.SUPPORT_FILE);
            SkinColorCache.getInstance().loadSkinColors();
        }
        observer.startWatching();
    }

    public static SkinWatcher getInstance() {
        if(instance == null) {
            instance = new SkinWatcher();
        }
        return instance;
    }
}
