package com.zaltatro.common.backprocess;

import android.content.Context;

import com.zaltatro.common.settings.CommonSettingPrefs;

/**
 * The background (support) process recorded at its start (CommonSettingPrefs' back process pid).
 * On exit the app notes whether that process is to keep running for playback; if not, the next
 * start finds its pid here and ends it.
 */
public final class BackPidManager {

    private static final String PREFS = "back_process";
    private static final String KEY_KEEP_RUNNING = "keep_running";

    private BackPidManager() {
    }

    /** The pid of a back process that should no longer run; 0 when there is none. */
    public static int getBackPid(Context context) {
        boolean keepRunning = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getBoolean(KEY_KEEP_RUNNING, false);
        int pid = CommonSettingPrefs.getInstance().getBackProcessPid();
        return keepRunning || pid <= 0 ? 0 : pid;
    }

    public static void setBackProcessState(Context context, boolean keepRunning) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_KEEP_RUNNING, keepRunning).apply();
    }
}
