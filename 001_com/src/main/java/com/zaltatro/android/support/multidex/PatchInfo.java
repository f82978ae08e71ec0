package com.zaltatro.android.support.multidex;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DisplayUtils;

import java.io.File;
import java.lang.reflect.Field;

/**
 * The hot patches of this app version: the newest one in the patch folder (files named
 * patch_[version name]_[patch number].jar under the app's data folder) and the one that the
 * patch loader last applied, whose number is also the patch id that statistics send.
 */
public class PatchInfo {

    public static final String PATCH_DIR_NAME = "patch";

    private static final String PREFS_NAME = "patch_info";

    private static final String KEY_CURRENT_VERSION = "current_version";

    public static ApplicationInfo getAppInfo(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
    }

    /** The number of the newest patch in the patch folder for this app version, else 0. */
    public static int getPatchVersion() {
        Context context = KGCommonApplication.getContext();
        File[] files;
        try {
            files = new File(getAppInfo(context).dataDir, PATCH_DIR_NAME).listFiles();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
        String prefix = "patch_" + DisplayUtils.getVersionName(context) + "_";
        int newest = 0;
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                if (name.startsWith(prefix) && name.endsWith(".jar")) {
                    try {
                        newest = Math.max(newest, Integer.parseInt(name.substring(prefix.length(), name.length() - 4)));
                    } catch (NumberFormatException ignored) {
                        // not a patch of this naming
                    }
                }
            }
        }
        return newest;
    }

    /** The number of the patch that the loader last applied, else 0. */
    public static int getCurrentVersion() {
        return prefs().getInt(KEY_CURRENT_VERSION, 0);
    }

    /** Records the patch that the loader applied. */
    public static void setVersion(int version) {
        prefs().edit().putInt(KEY_CURRENT_VERSION, version).apply();
    }

    public static String getPatchId() {
        return String.valueOf(getCurrentVersion());
    }

    /** The field of that name declared by the object's class or one of its superclasses, made accessible. */
    public static Field findField(Object instance, String name) throws NoSuchFieldException {
        for (Class<?> type = instance.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name + " in " + instance.getClass());
    }

    private static SharedPreferences prefs() {
        return KGCommonApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
