/*
 * SharedPreferences-style store under the name "KtvLogPreference". It keeps a per-user write-log
 * switch and the per-user log version that KtvLog uses to detect rotation. Keys are the base key
 * with the user id appended, for example "ktv_log_ver123". Missing entries read as false and 0.
 */
package com.zaltatro.ktv.android.common.misc;

import com.zaltatro.common.preferences.BasePreferences;

public class KtvLogPreference extends BasePreferences {

    private static String TAG = "KtvLogPreference";
    private static volatile KtvLogPreference instance;

    private KtvLogPreference(String key) {
        super(key);
    }

    /**
     * Lazily creates the single instance. The accessors below go through that static field, which
     * is always set once getInstance has returned.
     */
    public static KtvLogPreference getInstance() {
        if (instance == null) {
            instance = new KtvLogPreference(TAG);
        }
        return instance;
    }

    public boolean isWriteLogEnabled(long user) {
        return instance.getBoolean("ktv_write_log_enable" + user, false);
    }

    public void setWriteLogEnabled(long user, boolean enable) {
        instance.putBoolean("ktv_write_log_enable" + user, enable);
    }

    public int getLogVersion(long user) {
         return instance.getInt("ktv_log_ver" + user, 0);
    }

    public void setLogVersion(long user, int version) {
        instance.putInt("ktv_log_ver" + user, version);
    }


}
