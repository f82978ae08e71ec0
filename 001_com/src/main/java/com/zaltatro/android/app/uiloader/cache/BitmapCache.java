/*
 * Contract for caches that store and return Bitmaps by a string key.
 */
package com.zaltatro.android.app.uiloader.cache;

import android.graphics.Bitmap;

/**
 * 以key存取Bitmap的缓存
 */
public interface BitmapCache {

    public Bitmap get(String key);

    public boolean put(String key, Bitmap value);
}
