/*
 * A lazily created singleton whose only action deletes the fm_cache directory under the common
 * root path. getInstance uses double-checked locking on the class object, and cachePath is fixed
 * once in the static initializer.
 */
package com.zaltatro.android.netmusic.radio.channel;

import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.utils.FileUtils;

public class FmCacheManager {

    public static FmCacheManager instance;
    public static final String cachePath;

    private FmCacheManager() {
    }

    public static FmCacheManager getInstance() {
        if (null == instance) {
            synchronized (FmCacheManager.class) {
                if (null == instance) {
                    instance = new FmCacheManager();
                }
            }
        }
        return instance;
    }


    public void clearCache() {
        FileUtils.deleteFile(cachePath);
    }

    static {
        cachePath = CommonConstants.ROOT_PATH + "fm_cache/";
    }
}
