/*
 * Copies streams with progress reporting and cancellation, builds cache keys from a URL and a
 * size, and forwards file-cache reads and writes while treating a null cache as empty. The
 * listener is asked before the first read and after each chunk. A stop request takes effect only
 * while less than 75% of the estimated total has been copied.
 */
package com.zaltatro.android.app.uiloader.utils;

import android.graphics.Bitmap;

import com.zaltatro.android.app.uiloader.cache.FileCache;
import com.zaltatro.android.app.uiloader.core.assist.ImageSize;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 流拷贝与文件缓存读写的工具方法
 */
public class IoUtils {

    /**
     * Example: URL a with size 100x50 gives the key a_100x50.
     */
    public static String buildCacheKey(String url, ImageSize size) {
        return new StringBuilder(url).append("_").append(size.getWidth()).append("x")
                .append(size.getHeight()).toString();
    }

    public static boolean copyStream(InputStream is, OutputStream os,
            CopyProgressListener listener, int bufferSize) throws IOException {
        int current = 0;
        // available() only counts bytes readable without blocking, so total is an estimate and
        // current may go past it.
        int total = is.available();
        if (total <= 0) {
            // 无法得知总大小时按500KB估算
            total = 512000;
        }

        final byte[] bytes = new byte[bufferSize];
        int count;
        // A false result leaves the output partly written, and the caller must discard it, as
        // DiskCache does by aborting its editor.
        if (shouldStop(listener, current, total))
            return false;
        while ((count = is.read(bytes, 0, bufferSize)) != -1) {
            os.write(bytes, 0, count);

            current += count;
            if (shouldStop(listener, current, total))
                return false;
        }
        // The output is flushed only after a full copy, and neither stream is closed here.
        os.flush();
        return true;
    }

    private static boolean shouldStop(CopyProgressListener listener,
            int current, int total) {
        boolean stop = false;
        if (listener != null) {
            boolean shouldContinue = listener.onProgress(current, total);
            if (!shouldContinue) {
                // Example: 400000 of 512000 bytes is 78%, so a stop request is ignored and copying
                // continues.
                final int percentage = current * 100 / total;
                if (percentage < 75)
                    stop = true;
            }
        }
        return stop;
    }

    /** Closes silently closeable object. Any exception of this operation will be ignored */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Any Exception from close is swallowed, not only IOException.
                closeable.close();
            } catch (Exception e) {
            }
        }
    }

    public static File getFile(FileCache cache, String key) {
        // A null cache is a miss, and the put helpers below then return false without reading the
        // stream or bitmap.
        if (cache != null) {
            return cache.getFile(key);
        }
        return null;
    }

    public static boolean putStream(FileCache cache, String key,
            InputStream inputStream, CopyProgressListener listener) throws IOException {
        if (cache != null) {
            return cache.putStream(key, inputStream, listener);
        }
        return false;
    }

    public static boolean putBitmap(FileCache cache, String key, Bitmap bitmap) throws IOException {
        if (cache != null) {
            return cache.putBitmap(key, bitmap);
        }
        return false;
    }

    /**
     * Listener and controller for copy process
     */
    public static interface CopyProgressListener {
        /**
         * 
         * @param current 当前已经下载的数据量
         * @param all 总共需要下载的数据量
         * @return true, continue copying. 
         * false, stop copying if less than 75% has been copied
         */
        boolean onProgress(int current, int all);
    }

}
