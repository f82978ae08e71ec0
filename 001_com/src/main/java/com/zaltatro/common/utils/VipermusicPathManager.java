/*
 * Provides a lazily created shared instance holding storage paths for a vipermusic folder: one
 * under CommonConstants.ROOT_DIR, a relative "/vipermusic", and one inside the public Downloads
 * directory. The paths are computed once, in the constructor. isLegacyStorage reports whether the
 * legacy external-storage model applies.
 */
package com.zaltatro.common.utils;

import android.os.Build;
import android.os.Environment;

import com.zaltatro.common.constant.CommonConstants;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VipermusicPathManager {
  /**
   * SingleTon Class
   */
  private static class InstanceHolder {
    /**
     * Built on the first getInstance call; class initialisation guarantees a single creation even
     * across threads.
     */
    private static VipermusicPathManager INSTANCE = new VipermusicPathManager();
  }

  private Map<String, String> cache = new ConcurrentHashMap<>();

  private String vipermusicDir;

  private String relativeDir;

  private String downloadDir;

  private boolean ready;

  /**
   * The constructor is public, so code calling it directly gets a separate instance outside the
   * holder.
   */
  public VipermusicPathManager() {
    ready = false;
    vipermusicDir = CommonConstants.ROOT_DIR + "/vipermusic";
  
    relativeDir = "/vipermusic";
  
    downloadDir =
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/vipermusic";
  }

  public static VipermusicPathManager getInstance() {
    return InstanceHolder.INSTANCE;
  }

  public boolean isLegacyStorage() {
    // Android 10之前 都是Legacy模式
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
      // Every release before Android 10 uses legacy storage. From Q on,
      // Environment.isExternalStorageLegacy reports the model the app actually runs under.
      return true;
    }
  
    // Android 10及以后由系统判断
    return Environment.isExternalStorageLegacy();
  }
}
