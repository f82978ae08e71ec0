/*
 * Chooses where disk caches and files live: external storage when it is mounted or cannot be
 * removed, otherwise the app's internal directories. Both directory methods catch any exception
 * and fall back to the internal cache or files directory. The API-level checks let older devices
 * build the path by hand or treat storage as removable.
 */
package com.zaltatro.ktv.android.request;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.zaltatro.common.utils.FileHelper2;

import java.io.File;

public class StorageUtils {

    /**
     * Evaluated once, when the class loads.
     */
    private static final String externalRoot =  Environment.getExternalStorageDirectory().getAbsolutePath() + "/";

    public static final String testDirectory = externalRoot + "testDM/";

    /** 获取磁盘cache目录 */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        String cachePath;
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                        || !isStorageRemovable()) {
                    // getExternalCacheDir may return null. The NullPointerException from
                    // getAbsolutePath is then caught below and the internal cache dir is used.
                    cachePath = getExternalCacheDirectory(context).getAbsolutePath();
                } else {
                    cachePath = context.getCacheDir().getAbsolutePath();
                }
            return new File(cachePath + File.separator + uniqueName);
        } catch (Exception e) {
            e.printStackTrace();
            return new File(context.getCacheDir(), uniqueName);
        }
    }

    /** 获取檔存储目录 */
    public static File getDiskFilesDir(Context context, String uniqueName, String subUniqueName) {
        String cachePath;
        try {
            File dir = context.getExternalFilesDir(null);
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                        || !isStorageRemovable()) {
                // A null external files dir falls back to the internal files dir.
                if(dir == null) {
                    cachePath = context.getFilesDir().getAbsolutePath();
                }
                else {
                    cachePath = dir.getAbsolutePath();
                }
            } else {
                cachePath = context.getFilesDir().getAbsolutePath();
            }
            // The result is cachePath/uniqueName/subUniqueName.
            return new FileHelper2(cachePath + File.separator + uniqueName + File.separator + subUniqueName);
        } catch (Exception e) {
            e.printStackTrace();
            return new FileHelper2(context.getFilesDir(), uniqueName + File.separator + subUniqueName);
        }
    }

    @TargetApi(9)
    public static boolean isStorageRemovable() {
        if (isApi9OrLater()) {
            return Environment.isExternalStorageRemovable();
        }
        // Below API 9, storage is treated as removable, so the mounted check alone decides.
        return true;
    }

    public static boolean isApi9OrLater() {
        return Build.VERSION.SDK_INT >= 9;
    }

    public static boolean isApi8OrLater() {
        return Build.VERSION.SDK_INT >= 8;
    }

    @TargetApi(8)
    public static File getExternalCacheDirectory(Context context) {
        if (isApi8OrLater()) {
            return context.getExternalCacheDir();
        }

        // Below API 8, the app's cache path is built by hand under the external storage root.
        String cacheDirectory = "/Android/data/" + context.getPackageName() + "/cache/";
        return new FileHelper2(Environment.getExternalStorageDirectory().getAbsolutePath() + cacheDirectory);
    }
}
