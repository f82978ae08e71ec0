/*
 * Lazily created single preference store named "RelateRecommendPref" that reads the last show time
 * kept under one key, returning 0 when nothing is stored.
 */
package com.zaltatro.android.app.player.recommpage;

import com.zaltatro.common.preferences.BasePreferences;

/**
 * 相关推荐SP
 */
public class RelateRecommendPrefs extends BasePreferences {

  /**
   * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
   * to other threads.
   */
  private static volatile RelateRecommendPrefs instance;

  private static final String KEY_LAST_SHOW_SIMI = "KEY_LAST_SHOW_SIMI";

  public static RelateRecommendPrefs getInstance() {
    if (instance == null) {
      synchronized (RelateRecommendPrefs.class) {
        if (instance == null) {
          instance = new RelateRecommendPrefs("RelateRecommendPref");
        }
      }
    }
    return instance;
  }

  private RelateRecommendPrefs(String prefname) {
    super(prefname);
  }

  /**
   * Returns 0 until a value has been written under KEY_LAST_SHOW_SIMI.
   */
  public long getLastShowSimiTime() {
    return getLong(KEY_LAST_SHOW_SIMI, 0L);
  }


}
