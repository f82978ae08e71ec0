/*
 * Static storage helpers: recursive deletion, integer parsing with a fallback, total and free size
 * of the data partition in KB, and a toast explaining a failed dex load. showLoadDexError reads
 * the free size to choose between its two messages.
 */
package com.zaltatro.common.diagnostic;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.app.KGCommonApplication;

import java.io.File;

public class StorageUtils {
    /**
     * Deletes depth first, so children go before their directory, because a directory is only
     * removed when empty. Empty paths return at once, a null listFiles result skips the children,
     * and all exceptions are swallowed, so a partial delete gives no signal.
     */
    public static void deleteRecursively(String path) {
        if (TextUtils.isEmpty(path)) return;
        try {
            File file = new File(path);
            if (file.exists()) {
                if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    if (files != null) {
                        for (int i = 0; i < files.length; i++) {
                            deleteRecursively(files[i].getAbsolutePath());
                        }
                    }
                }
                file.delete();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the fallback for null, empty or non-numeric text, e.g. parseIntOr("12a", 5) is 5.
     */
    public static int parseIntOr(String str, int value) {
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
            return value;
        }
    }

    private static final String TAG = "readSystemSize";

    public static long getTotalSystemSizeKb() {
        try {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            long availableBlocks = stat.getAvailableBlocks();
            Log.d(TAG, "block大小:" + blockSize + ",block数目:" + totalBlocks + ",总大小:"
                    + (totalBlocks * blockSize) / 1024 + "KB");
            Log.d(TAG, "可用的block数目：:" + availableBlocks + ",可用大小:" + availableBlocks * blockSize / 1024 + "KB");
            // Total KB is block size times block count over 1024, e.g. 4096-byte blocks times
            // 1,000,000 gives 4,000,000 KB; the two log lines are only diagnostics. Failure gives
            // 0.
            return (blockSize * totalBlocks / 1024);
        } catch (Exception e) {
        }
        return 0;
    }

    public static long getAvailableSystemSizeKb() {
        try {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            long availableBlocks = stat.getAvailableBlocks();
            Log.d(TAG, "block大小:" + blockSize + ",block数目:" + totalBlocks + ",总大小:"
                    + (blockSize * totalBlocks) / 1024 + "KB");
            Log.d(TAG, "可用的block数目：:" + availableBlocks + ",可用大小:" + (availableBlocks * blockSize) / 1024 + "KB");
            // Same as the total but with available blocks; the 0 returned on failure cannot be
            // told apart from a full disk.
            return (blockSize * availableBlocks / 1024);
        } catch (Exception e) {
        }
        return 0;
    }


    public static void showLoadDexError() {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                long size = StorageUtils.getAvailableSystemSizeKb();
                int strId = ResourceIds.StringRes2.kg_common_loaddex_fail_error;
                // 10240 KB is 10 MB; with less free space the no-space message replaces the
                // general load failure.
                if (size < 10240) {
                    strId = ResourceIds.StringRes2.kg_common_loaddex_fail_nospace;
                }
                Toast.makeText(KGCommonApplication.getContext(), strId, Toast.LENGTH_LONG).show();
            }
        };
        // A Toast needs a Looper thread: a thread that has one shows it directly, and any other
        // thread posts it to the main looper.
        if (Looper.myLooper() != null) {
            run.run();
        } else {
            new Handler(Looper.getMainLooper()).post(run);
        }
    }
}
