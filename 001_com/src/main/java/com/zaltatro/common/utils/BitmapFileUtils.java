/*
 * Writes a Bitmap to a named file as PNG, but only after three checks pass: external storage is
 * mounted, the reported free space exceeds the bitmap's in-memory byte count, and a file name is
 * given. getBitmapByteCount supplies that byte count, using the API 12+ call where it exists and
 * rows times height before that.
 */
package com.zaltatro.common.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapFileUtils {

    // Checks if external storage is available for read and write
    public static boolean isExternalStorageMounted() {
        // Only the fully mounted read-write state counts; MEDIA_MOUNTED_READ_ONLY, removed or
        // unmounted states all return false.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    public static boolean saveBitmapAsPng(Context context, Bitmap bitmap, String fileName) {
        // no SD, or not enough space
        if (!isExternalStorageMounted()
                || DisplayUtils.getAvailableSpaceMb() * 1024L * 1024L <= BitmapFileUtils.getBitmapByteCount(bitmap)
                || TextUtils.isEmpty(fileName)) {
            // Free megabytes are scaled to bytes and compared with the uncompressed pixel size.
            // For example, 2 MB free is 2097152 bytes, and a 1080x1080 ARGB_8888 bitmap holds
            // 4665600 bytes, so it is rejected here.
            return false;
        }

        FileHelper2 f = new FileHelper2(fileName);
        BufferedOutputStream bos = null;
        boolean res = false;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(f));
            // compress returns false when encoding fails, and res keeps that value. PNG is
            // lossless, so the quality argument has no effect on the output.
            boolean compressed = bitmap.compress(Bitmap.CompressFormat.PNG,
                    100, // quality
                    bos);
            // The buffered bytes are flushed before success is recorded, and the stream is closed
            // in finally on every path. Any exception thrown while opening or writing leaves res
            // false.
            bos.flush();
            res = compressed;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return res;
    }

    /**
     * 获取该Bitmap占用的内存大小
     */
    @TargetApi(12)
    public static long getBitmapByteCount(Bitmap bm) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            return bm.getByteCount();
        }
        // For a 100 px wide ARGB_8888 bitmap, getRowBytes gives 400, so a height of 50 yields
        // 20000 bytes, the same figure getByteCount returns.
        return bm.getRowBytes() * bm.getHeight();
    }


}
