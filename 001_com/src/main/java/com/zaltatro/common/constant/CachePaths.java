/*
 * Fixed directory paths for cached and downloaded data. favoriteDir builds on rootDir from
 * CommonConstants, and cacheDirs gathers the cache roots.
 */
package com.zaltatro.common.constant;

import java.io.File;

public class CachePaths {
    public static final String rootDir = CommonConstants.kugouRootDir;
    public static final String favoriteDir = rootDir + ".favorite/";
    public static final String[] downCacheDirs = new String[]{
            "/viper/kugou_down_c/",
            "/kugou_down_c/"
    };
    public static final String cacheDir = "/viper/kugouRing" + File.separator + ".cache";
    public static final String recordCacheDir = "/viper/kugouRing" + File.separator + "record" + File.separator + ".cache" + File.separator;

    /**
     * Includes cacheDir and recordCacheDir by reference, so the list follows those two constants.
     */
    public static final String[] cacheDirs = new String[]{
            "/viper/cache/default/",
            "/viper/cache/radio/",
            "/viper/market/cache",
            "/viper/fm/.cache/",
            "/kugouFM/cache/",
            cacheDir,
            recordCacheDir,
            "/viper/game/cache/",
    };
}
