package com.zaltatro.android.support.multidex;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltatro.common.app.KGCommonApplication;

/**
 * Keeps the crash logs that the hot-fix patch caused (the crash reporter's PatchErrorAdapter): one
 * log per patch key (CrashUtil.buildPatchKey), and the last one on its own.
 */
public class PatchErrorStore {

    private static final String PREFS_NAME = "patch_errors";
    private static final String KEY_LAST = "last_patch_error";

    public static void setPatchError(String patchKey, String error) {
        if (patchKey != null) {
            prefs().edit().putString(patchKey, error).commit();
        }
    }

    public static void setPatchError(String error) {
        setPatchError(KEY_LAST, error);
    }

    private static SharedPreferences prefs() {
        return KGCommonApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
