/*
 * Loads local image files as square, downscaled bitmaps and keeps a small in-memory cache keyed by
 * file path. loadBitmap is static and synchronized on the class, so concurrent callers decode one
 * at a time and share the cache.
 */
package com.zaltatro.android.appwidget.notify;

import android.graphics.Bitmap;
import android.util.ArrayMap;

import com.zaltatro.android.app.player.cover.PlayerUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.BitmapUtils3;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;

import java.util.ConcurrentModificationException;

public class NotifyImageLoader {
    public static ArrayMap<Integer, Bitmap> bitmapsById = new ArrayMap();
    public static ArrayMap<String, Bitmap> bitmapCache = new ArrayMap(5);
    /**
     * Returns the cached bitmap unless it has been recycled. Otherwise it decodes the file sampled
     * toward 480x480 and crops the top-left square whose edge is the smallest of the screen's
     * short side and both bitmap sides, then caches the result. For a 1080x1920 screen and a
     * 480x640 decode, edge = min(1080, 480, 640) = 480. Returns null if the file is missing or
     * decoding or cropping fails.
     */
    public static synchronized Bitmap loadBitmap(String path) {
        if(bitmapCache.get(path) != null && !bitmapCache.get(path).isRecycled()) {
            if (DebugLog.enabled){
                DebugLog.d("jamesNotify", bitmapCache.get(path) + " NotifyImageUtil return cache " + path);
            }
            return bitmapCache.get(path);
        } else {
            if (DebugLog.enabled){
                DebugLog.d("jamesNotify", "NotifyImageUtil decodeResizedFile path=" + path);
            }
            Bitmap bitmap = null;
            if(FileUtils.fileExists(path)) {
                int[] screenSize = PlayerUtils.getScreenSize(KGCommonApplication.getContext());
                int minScreenWidth = Math.min(screenSize[0], screenSize[1]);
                bitmap = BitmapUtils3.decodeSampledFile(path, 480, 480);
                if (bitmap == null) {
                    return null;
                } else {
                    int edge = Math.min(minScreenWidth, Math.min(bitmap.getWidth(), bitmap.getHeight()));
                    bitmap = BitmapUtils3.cropBitmap(bitmap, 0, 0, edge, edge);
                    if (bitmap == null) {
                        return null;
                    } else {
                        // Size cap: once five entries exist, the whole cache is emptied before the
                        // new one is inserted, so this path never grows it past five.
                        if(bitmapCache.size() > 4) {
                            bitmapCache.clear();
                        }

                        if (DebugLog.enabled){
                            DebugLog.d("jamesNotify", bitmap + " NotifyImageUtil put arrayMap :" + path);
                        }
                        try {
                            bitmapCache.put(path, bitmap);
                        } catch (ConcurrentModificationException e) {
                            DebugLog.printStackTrace(e);
                        }
                    }
                }
            }
            return bitmap;
        }
    }
}
